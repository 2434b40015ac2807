package com.cwits.stream.player.util;

/**
 * 行车记录仪界面共用的常量接口
 */
public interface IConstant {
}
