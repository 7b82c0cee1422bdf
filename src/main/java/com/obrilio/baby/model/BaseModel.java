package com.obrilio.baby.model;

import java.io.Serializable;

/**
 * Base of every model; Serializable so that a model can travel in an Intent.
 */
public class BaseModel implements Serializable {
}
