package com.calmevel.baob.utils.eventbus;

/**
 * 事件接口
 * 用于：
 * 定义事件类
 */
public interface IEvent {

}
