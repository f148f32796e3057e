package com.calmevel.baob.ui.fragment.message;

import com.calmevel.baob.utils.eventbus.IEvent;

//消息已读事件
public class MessageReadEvent implements IEvent {

}
