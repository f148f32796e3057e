package com.calmevel.baob.ui.function.im;

import com.calmevel.baob.utils.eventbus.IEvent;

/*关闭键盘*/
public class CloseKeyboardEvent implements IEvent {
}
