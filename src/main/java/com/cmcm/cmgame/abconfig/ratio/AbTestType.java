/*
 * Ordinals 1 to 4 of TYPE_A to TYPE_D match the bucket positions AbTestParser selects.
 */
package com.cmcm.cmgame.abconfig.ratio;

/**
 * Ab 测试类别
 */
public enum AbTestType {
    /**
     * 不是特殊的实验内容
     */
    TYPE_NORMAL,
    TYPE_A,
    TYPE_B,
    TYPE_C,
    TYPE_D
}
