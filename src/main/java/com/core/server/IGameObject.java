package com.core.server;

/** 特殊定制*/
public interface IGameObject {
}
