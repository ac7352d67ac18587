package com.core.way.fluid;

/**
 * 碰撞避障时绕行选择.
 */
public enum RoundChoice {
    
    /** 向右绕行 */
    RIGHT,

    /** 向左绕行 */
    LEFT
}
