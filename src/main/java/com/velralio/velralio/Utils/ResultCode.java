/*
 * Holds one shared Integer constant, 235, used as a result code.
 */
package com.velralio.velralio.Utils;

public final class ResultCode {
    static public final Integer BACK_FROM_WALLPAPER = 235;
}
