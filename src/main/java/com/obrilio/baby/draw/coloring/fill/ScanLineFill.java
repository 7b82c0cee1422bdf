/*
 * Flood-fills one connected region of a row-major w-by-h grid in which a nonzero fillFlags byte
 * marks a pixel still open to filling. Each seed taken from the FIFO queue grows to the widest
 * open run in its row, and that run is painted with fillColor and has its flags zeroed. The rows
 * above and below then get one seed per open run. Zeroing the flags stops pixels being painted
 * twice and lets the loop end.
 */
package com.obrilio.baby.draw.coloring.fill;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * 扫描线填充算法
 */

public class ScanLineFill {

    public static void fill(int x, int y, int w, int h, byte[] fillFlags, int[] pixels, int fillColor) {
        LinkedList<Point> mQueue = new LinkedList<>();
        mQueue.add(new Point(x, y));

        while(mQueue.isEmpty() == false) {
            Point point = mQueue.remove();

            int offset = point.y * w;

            // A seed can be queued twice, for example from both neighbouring rows, so one whose
            // pixel was already filled is skipped.
            if(fillFlags[point.x + offset] == 0) {
                continue;
            }

            int xLeft, xRight;

            for(xLeft = point.x; xLeft >= 0; xLeft--) {
                if(fillFlags[xLeft + offset] == 0) {
                    break;
                }
            }
            // Example: row flags 0,1,1,1,0 with point.x 2 give xLeft 1 after this increment and
            // xRight 4. The exclusive-end fills below then cover indices 1 to 3.
            xLeft++;

            for(xRight = point.x; xRight < w; xRight++) {
                if(fillFlags[xRight + offset] == 0) {
                    break;
                }
            }

            Arrays.fill(pixels, xLeft + offset, xRight + offset, fillColor);
            Arrays.fill(fillFlags, xLeft + offset, xRight + offset, (byte)0);

            int upOffset = offset - w;
            int downOffset = offset + w;
            // These remember whether the previous column in the row above or below was open, so
            // only the first pixel of each open run is queued.
            boolean status = false;
            boolean statusDown = false;
            for(int i = xLeft; i < xRight; i++) {
                //如果点不是处于顶部边界，则检查上方像素
                if(point.y > 0) {
                    if(fillFlags[i + upOffset] != 0) {
                        if(status == false) {
                            mQueue.add(new Point(i, point.y - 1));
                        }
                        status = true;
                    } else {
                        status = false;
                    }
                }

                if(point.y + 1 < h) {
                    if(fillFlags[i + downOffset] != 0) {
                        if(statusDown == false) {
                            mQueue.add(new Point(i, point.y + 1));
                        }
                        statusDown = true;
                    } else {
                        statusDown = false;
                    }
                }
            }
        }
    }
}
