/*
 * The scan expects Holder and Member, but neither Plain nor the abstract Skipped.
 */
package com.core.loadtest;

import com.core.general.loader.IDynamicFindMemberClass;

/** Nested classes are found only with IDynamicFindMemberClass. */
public class Holder {

    public static class Plain {
    }

    @IDynamicFindMemberClass
    public static class Member {
    }

    public abstract static class Skipped {
    }
}
