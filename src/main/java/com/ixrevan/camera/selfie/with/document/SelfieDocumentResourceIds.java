/*
 * Fixed int constants sit in two nested static holder classes: one layout-named value and ten
 * id-named values, for other code to use by name.
 */
package com.ixrevan.camera.selfie.with.document;

public final class SelfieDocumentResourceIds {


    public static final class SelfieDocumentLayouts {
        public static final int selfieLayout01 = 2131558536;
    }


    /**
     * selfieId01 and selfieId08 hold the same numbers as mainId01 and mainId02 in
     * ResourceIds.MainIds, so changing one side alone makes them differ.
     */
    public static final class SelfieDocumentIds {
        public static final int selfieId01 = 2131362313;
        public static final int selfieId02 = 2131362345;
        public static final int selfieId03 = 2131362350;
        public static final int selfieId04 = 2131362351;
        public static final int selfieId05 = 2131362352;
        public static final int selfieId06 = 2131362353;
        public static final int selfieId07 = 2131362354;
        public static final int selfieId08 = 2131362375;
        public static final int selfieId09 = 2131362376;
        public static final int selfieId10 = 2131362394;
    }
}
