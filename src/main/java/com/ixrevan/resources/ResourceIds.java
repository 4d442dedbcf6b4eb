/*
 * Int constants are grouped into three nested static holder classes: ten string-named values, one
 * layout-named value and thirteen id-named values. Each field is a compile-time constant, so javac
 * copies its number into every class that reads it, and a changed value reaches those classes only
 * when they are recompiled.
 */
package com.ixrevan.resources;

public final class ResourceIds {

    public static final class MainStrings {
        public static final int mainString01 = 2131820813;
        public static final int mainString02 = 2131820814;
        public static final int mainString03 = 2131820815;
        public static final int mainString04 = 2131820816;
        public static final int mainString05 = 2131820820;
        public static final int mainString06 = 2131820879;
        public static final int mainString07 = 2131820880;
        public static final int mainString08 = 2131820881;
        public static final int mainString09 = 2131820882;
        public static final int mainString10 = 2131820883;
    }


    public static final class MainLayouts {
        public static final int mainLayout01 = 2131558549;
    }


    /**
     * mainId01 and mainId02 repeat selfieId01 and selfieId08 of SelfieDocumentIds, and mainId02
     * breaks the ascending order of the other values.
     */
    public static final class MainIds {
        public static final int mainId01 = 2131362313;
        public static final int mainId02 = 2131362375;
        public static final int mainId03 = 2131362315;
        public static final int mainId04 = 2131362316;
        public static final int mainId05 = 2131362317;
        public static final int mainId06 = 2131362325;
        public static final int mainId07 = 2131362339;
        public static final int mainId08 = 2131362355;
        public static final int mainId09 = 2131362356;
        public static final int mainId10 = 2131362367;
        public static final int mainId11 = 2131362374;
        public static final int mainId12 = 2131362391;
        public static final int mainId13 = 2131362393;
    }
}
