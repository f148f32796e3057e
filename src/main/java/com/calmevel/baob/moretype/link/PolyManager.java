/*
 * Abstract PolyLink base that leaves onPolyLinkClass, mapping a non-null item to a Class, to
 * subclasses.
 */
package com.calmevel.baob.moretype.link;

import android.support.annotation.NonNull;

import com.calmevel.baob.moretype.more.PolyLink;

/**
 * 实现该接口
 */

public abstract class PolyManager implements PolyLink {

    @Override
    public abstract Class onPolyLinkClass(@NonNull Object item);


}
