package com.core.way.fluid;

// 流体数学
public class FluidHelper {
}
