/*
 * Holds one shared GroupIds object per A/B test, each returning a fixed primary and secondary
 * group number. AbTestManager.isFeatureEnabled reads the primary number in API test mode and the
 * secondary one otherwise. The field letters do not always match the class letters, so look at the
 * declared type to see which pair a field carries.
 */
package com.renvozo.meitupic.framework.abtest;

import com.renvozo.library.abtesting.GroupIds;

/**
 * AB测试定义的{@link GroupIds}集合类
 */
public class AbTestVariants {

    /**
     * Each nested class has a private constructor, so outside code reaches these tests only
     * through the fields declared here.
     */
    public static final AbTestVariantA variantA = new AbTestVariantA();

    public static final AbTestVariantB variantB = new AbTestVariantB();

    public static final AbTestVariantC variantC = new AbTestVariantC();

    public static final AbTestVariantD variantD = new AbTestVariantD();

    /**
     * variantE holds AbTestVariantI, giving primary 729 and secondary 401.
     */
    public static final AbTestVariantI variantE = new AbTestVariantI();

    /**
     * variantF holds AbTestVariantH, giving primary 731 and secondary 411.
     */
    public static final AbTestVariantH variantF = new AbTestVariantH();

    public static final AbTestVariantG variantG = new AbTestVariantG();

    /**
     * variantH holds AbTestVariantE (829 and 518), and variantI below holds AbTestVariantF (830
     * and 519).
     */
    public static final AbTestVariantE variantH = new AbTestVariantE();
    public static final AbTestVariantF variantI = new AbTestVariantF();

    /**
     * Primary 703 is read in API test mode and secondary 378 otherwise. Each other nested class
     * follows the same shape with its own pair.
     */
    public final static class AbTestVariantA implements GroupIds {
        private AbTestVariantA() {
        }

        @Override
        public int getPrimaryId() {
            return 703;
        }//主分组号

        @Override
        public int getSecondaryId() {
            return 378;
        }//次分组号
    }

    public final static class AbTestVariantB implements GroupIds {
        private AbTestVariantB() {
        }

        @Override
        public int getPrimaryId() {
            return 704;
        }

        @Override
        public int getSecondaryId() {
            return 377;
        }
    }

    public final static class AbTestVariantC implements GroupIds {
        private AbTestVariantC() {
        }

        @Override
        public int getPrimaryId() {
            return 705;
        }

        @Override
        public int getSecondaryId() {
            return 376;
        }
    }

    public final static class AbTestVariantD implements GroupIds {
        private AbTestVariantD() {
        }

        @Override
        public int getPrimaryId() {
            return 809;
        }

        @Override
        public int getSecondaryId() {
            return 499;
        }
    }

    public final static class AbTestVariantE implements GroupIds {
        private AbTestVariantE() {
        }

        @Override
        public int getPrimaryId() {
            return 829;
        }

        @Override
        public int getSecondaryId() {
            return 518;
        }
    }

    public final static class AbTestVariantF implements GroupIds {
        private AbTestVariantF() {
        }

        @Override
        public int getPrimaryId() {
            return 830;
        }

        @Override
        public int getSecondaryId() {
            return 519;
        }
    }

    public final static class AbTestVariantG implements GroupIds {
        private AbTestVariantG() {

        }

        @Override
        public int getPrimaryId() {
            return 828;
        }

        @Override
        public int getSecondaryId() {
            return 517;
        }
    }

    public final static class AbTestVariantH implements GroupIds {
        private AbTestVariantH() {
        }

        @Override
        public int getPrimaryId() {
            return 731;
        }

        @Override
        public int getSecondaryId() {
            return 411;
        }
    }

    public final static class AbTestVariantI implements GroupIds {
        private AbTestVariantI() {
        }

        @Override
        public int getPrimaryId() {
            return 729;
        }

        @Override
        public int getSecondaryId() {
            return 401;
        }
    }
}
