/*
 * Maps integer codes 0 to 4 to pen sizes. toPenInitialSize scans values() in order and falls back
 * to NORMAL when no code matches.
 */
package com.xh.handwritingtool.bean;

public enum InitialPenSize {
    FINE(0),
    NORMAL(1),
    THICK(2),
    SUPER_THICK(3),
    BRUSH(4);

    private int code;
    InitialPenSize(int code){
        this.code = code;
    }

    public int getCode(){
        return this.code;
    }

    public static InitialPenSize toPenInitialSize(int code){
        for (InitialPenSize penInitialSize:values()){
            if (penInitialSize.getCode() == code){
                return penInitialSize;
            }
        }
        return InitialPenSize.NORMAL;
    }
}
