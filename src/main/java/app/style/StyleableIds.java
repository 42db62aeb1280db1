/*
 * Holds attribute id tables and integer positions into them, all as static final fields with no
 * methods, no shared mutable state and no required call order. A reader of a styled value takes
 * one table and one position constant and reads the entry at that position. A position means
 * nothing without its table, because the same number recurs across many constants. For example,
 * ID_E1, ID_E2, ID_E3 and ID_F0 are all 0. Every table lists its ids in strictly ascending order
 * with no repeats inside it, but one id can sit in several tables at different positions.
 */
package app.style;

/**
 * Styleable attribute tables: each int[] lists attribute resource ids, and the
 * int constants are index positions into those arrays.
 */
public final class StyleableIds {

    /**
     * These int constants have literal initialisers, so javac inlines their values into every
     * class that reads them. Changing a number here has no effect on already compiled callers
     * until they are rebuilt. Equal values such as ID_A and ID_N (both 5) are independent fields,
     * so edit each one on its own.
     */
    public static final int ID_A = 5;
    public static final int ID_A0 = 3;
    public static final int ID_A1 = 2;
    /**
     * ID_A3 is 22, so it is a valid position only in a table of at least 23 entries. In this class
     * that means IDS_D3 (25 entries), IDS_D1 (21) or larger tables, and it would overrun IDS_D1,
     * whose last index is 20.
     */
    public static final int ID_A3 = 22;
    /**
     * Positions 32 and up exceed every table except IDS_H (41 entries, indexes 0 to 40) and IDS_T3
     * (62 entries, indexes 0 to 61). Reading one against a smaller table throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int ID_A4 = 32;
    public static final int ID_B = 6;
    public static final int ID_B0 = 4;
    public static final int ID_B2 = 0;
    public static final int ID_B3 = 23;
    public static final int ID_B4 = 33;
    public static final int ID_C = 7;
    public static final int ID_C0 = 5;
    public static final int ID_C1 = 0;
    public static final int ID_C2 = 1;
    public static final int ID_C3 = 24;
    public static final int ID_C4 = 34;
    public static final int ID_D = 8;
    public static final int ID_D0 = 6;
    public static final int ID_D4 = 35;
    public static final int ID_E = 9;
    /**
     * Four constants in a row here hold 0, the first slot of whatever table they are used with.
     * Treat each as tied to its own table rather than as interchangeable.
     */
    public static final int ID_E1 = 0;
    public static final int ID_E2 = 0;
    public static final int ID_E3 = 0;
    public static final int ID_E4 = 36;
    public static final int ID_F = 10;
    public static final int ID_F0 = 0;
    public static final int ID_F1 = 1;
    public static final int ID_F2 = 1;
    public static final int ID_F3 = 1;
    public static final int ID_F4 = 37;
    public static final int ID_G = 11;
    public static final int ID_G0 = 1;
    public static final int ID_G1 = 2;
    public static final int ID_G2 = 2;
    public static final int ID_G3 = 2;
    public static final int ID_G4 = 38;
    public static final int ID_H0 = 2;
    public static final int ID_H1 = 3;
    public static final int ID_H3 = 3;
    public static final int ID_H4 = 39;
    public static final int ID_I = 0;
    public static final int ID_I0 = 3;
    public static final int ID_I1 = 4;
    public static final int ID_I2 = 0;
    public static final int ID_I3 = 4;
    public static final int ID_I4 = 40;
    public static final int ID_J = 1;
    public static final int ID_J0 = 4;
    public static final int ID_J1 = 5;
    public static final int ID_J3 = 5;
    /**
     * ID_J4 is 41, one past the last index of IDS_H. From here on, values of 41 or more can only
     * address IDS_T3, the single table with more than 41 entries.
     */
    public static final int ID_J4 = 41;
    public static final int ID_K = 2;
    public static final int ID_K0 = 5;
    public static final int ID_K1 = 6;
    public static final int ID_K2 = 0;
    public static final int ID_K3 = 6;
    public static final int ID_K4 = 42;
    public static final int ID_L = 3;
    public static final int ID_L0 = 6;
    public static final int ID_L1 = 7;
    public static final int ID_L2 = 1;
    public static final int ID_L3 = 7;
    public static final int ID_L4 = 43;
    public static final int ID_M = 4;
    public static final int ID_M0 = 7;
    public static final int ID_M1 = 8;
    public static final int ID_M2 = 2;
    public static final int ID_M3 = 8;
    public static final int ID_M4 = 44;
    public static final int ID_N = 5;
    public static final int ID_N0 = 8;
    public static final int ID_N1 = 9;
    public static final int ID_N2 = 3;
    public static final int ID_N3 = 9;
    public static final int ID_N4 = 45;
    public static final int ID_O = 6;
    public static final int ID_O0 = 9;
    public static final int ID_O1 = 10;
    public static final int ID_O2 = 4;
    public static final int ID_O3 = 10;
    public static final int ID_O4 = 46;
    public static final int ID_P = 7;
    public static final int ID_P0 = 10;
    public static final int ID_P1 = 11;
    public static final int ID_P2 = 5;
    public static final int ID_P3 = 12;
    public static final int ID_P4 = 47;
    public static final int ID_Q = 8;
    public static final int ID_Q0 = 11;
    public static final int ID_Q1 = 12;
    public static final int ID_Q2 = 6;
    public static final int ID_Q3 = 14;
    public static final int ID_Q4 = 48;
    public static final int ID_R = 9;
    public static final int ID_R0 = 12;
    public static final int ID_R1 = 13;
    public static final int ID_R2 = 7;
    public static final int ID_R4 = 49;
    public static final int ID_S = 10;
    public static final int ID_S0 = 13;
    public static final int ID_S1 = 14;
    public static final int ID_S2 = 8;
    public static final int ID_S3 = 0;
    public static final int ID_S4 = 50;
    public static final int ID_T = 11;
    public static final int ID_T0 = 14;
    public static final int ID_T1 = 15;
    public static final int ID_T2 = 9;
    /**
     * The suffix-4 numbering jumps from 51 (ID_T4) to 54 (ID_U4), so no constant in this class
     * names positions 52 and 53.
     */
    public static final int ID_T4 = 51;
    public static final int ID_U = 12;
    public static final int ID_U0 = 15;
    public static final int ID_U1 = 16;
    public static final int ID_U3 = 0;
    /**
     * ID_U4 is 54. Against IDS_T3, whose entries are listed ascending, it selects the 55th entry
     * counted from 1.
     */
    public static final int ID_U4 = 54;
    public static final int ID_V = 13;
    public static final int ID_V0 = 16;
    public static final int ID_V1 = 19;
    public static final int ID_V2 = 0;
    public static final int ID_V3 = 1;
    public static final int ID_V4 = 55;
    public static final int ID_W = 14;
    public static final int ID_W1 = 20;
    public static final int ID_W2 = 1;
    public static final int ID_W3 = 2;
    public static final int ID_W4 = 56;
    public static final int ID_X = 15;
    public static final int ID_X0 = 0;
    public static final int ID_X2 = 2;
    public static final int ID_X3 = 3;
    public static final int ID_X4 = 57;
    public static final int ID_Y = 16;
    public static final int ID_Y0 = 1;
    public static final int ID_Y1 = 1;
    public static final int ID_Y2 = 3;
    public static final int ID_Y3 = 4;
    public static final int ID_Y4 = 58;
    public static final int ID_Z = 17;
    public static final int ID_Z1 = 2;
    public static final int ID_Z2 = 4;
    public static final int ID_Z3 = 5;
    public static final int ID_Z4 = 59;
    /**
     * The lowercase-named constants follow the same rule as the uppercase ones: only the table a
     * constant is used with gives it meaning, and its value must stay below that table's length.
     */
    public static final int ID_LOWER_A0 = 18;
    public static final int ID_LOWER_A1 = 0;
    public static final int ID_LOWER_A2 = 3;
    public static final int ID_LOWER_A3 = 5;
    public static final int ID_LOWER_A4 = 6;
    /**
     * ID_LOWER_A5 (60) and ID_LOWER_B5 (61) are the two highest positions in the class. 61 is
     * exactly the last index of the 62-entry IDS_T3, so adding a larger constant needs a longer
     * table.
     */
    public static final int ID_LOWER_A5 = 60;
    public static final int ID_LOWER_B = 0;
    public static final int ID_LOWER_B0 = 19;
    public static final int ID_LOWER_B1 = 1;
    public static final int ID_LOWER_B2 = 4;
    public static final int ID_LOWER_B3 = 6;
    public static final int ID_LOWER_B4 = 7;
    public static final int ID_LOWER_B5 = 61;
    public static final int ID_LOWER_C = 1;
    public static final int ID_LOWER_C0 = 20;
    public static final int ID_LOWER_C2 = 5;
    public static final int ID_LOWER_C3 = 7;
    public static final int ID_LOWER_C4 = 8;
    public static final int ID_LOWER_D = 2;
    public static final int ID_LOWER_D0 = 21;
    public static final int ID_LOWER_D1 = 0;
    public static final int ID_LOWER_D2 = 6;
    public static final int ID_LOWER_D4 = 9;
    /**
     * ID_LOWER_D5, ID_LOWER_E5 and ID_LOWER_F5 restart at 0, 1 and 2 even though ID_LOWER_A5 and
     * ID_LOWER_B5 are 60 and 61. A shared name suffix therefore does not mean a shared table or a
     * continuous range.
     */
    public static final int ID_LOWER_D5 = 0;
    public static final int ID_LOWER_E = 3;
    public static final int ID_LOWER_E0 = 22;
    public static final int ID_LOWER_E1 = 1;
    public static final int ID_LOWER_E2 = 7;
    public static final int ID_LOWER_E3 = 0;
    public static final int ID_LOWER_E4 = 10;
    public static final int ID_LOWER_E5 = 1;
    public static final int ID_LOWER_F = 4;
    public static final int ID_LOWER_F0 = 23;
    public static final int ID_LOWER_F1 = 2;
    public static final int ID_LOWER_F2 = 8;
    public static final int ID_LOWER_F3 = 1;
    public static final int ID_LOWER_F4 = 11;
    public static final int ID_LOWER_F5 = 2;
    public static final int ID_LOWER_G = 5;
    public static final int ID_LOWER_G0 = 24;
    public static final int ID_LOWER_G1 = 3;
    public static final int ID_LOWER_G3 = 2;
    public static final int ID_LOWER_G4 = 12;
    public static final int ID_LOWER_H = 6;
    public static final int ID_LOWER_H0 = 25;
    public static final int ID_LOWER_H1 = 4;
    public static final int ID_LOWER_H2 = 0;
    public static final int ID_LOWER_H3 = 3;
    public static final int ID_LOWER_H4 = 13;
    public static final int ID_LOWER_I = 7;
    public static final int ID_LOWER_I0 = 26;
    public static final int ID_LOWER_I1 = 5;
    public static final int ID_LOWER_I2 = 1;
    public static final int ID_LOWER_I3 = 4;
    public static final int ID_LOWER_I4 = 14;
    public static final int ID_LOWER_J0 = 27;
    public static final int ID_LOWER_J1 = 6;
    public static final int ID_LOWER_J2 = 2;
    public static final int ID_LOWER_J3 = 5;
    public static final int ID_LOWER_J4 = 15;
    public static final int ID_LOWER_K = 0;
    public static final int ID_LOWER_K0 = 28;
    public static final int ID_LOWER_K1 = 7;
    public static final int ID_LOWER_K2 = 3;
    public static final int ID_LOWER_K3 = 6;
    public static final int ID_LOWER_K4 = 16;
    public static final int ID_LOWER_L = 1;
    public static final int ID_LOWER_L0 = 29;
    public static final int ID_LOWER_L1 = 8;
    public static final int ID_LOWER_L2 = 4;
    public static final int ID_LOWER_L3 = 7;
    public static final int ID_LOWER_L4 = 17;
    public static final int ID_LOWER_M0 = 30;
    public static final int ID_LOWER_M1 = 9;
    public static final int ID_LOWER_M2 = 5;
    public static final int ID_LOWER_M3 = 8;
    public static final int ID_LOWER_M4 = 18;
    public static final int ID_LOWER_N = 0;
    public static final int ID_LOWER_N0 = 31;
    public static final int ID_LOWER_N1 = 10;
    public static final int ID_LOWER_N2 = 6;
    public static final int ID_LOWER_N3 = 9;
    public static final int ID_LOWER_N4 = 19;
    public static final int ID_LOWER_O = 1;
    public static final int ID_LOWER_O0 = 32;
    public static final int ID_LOWER_O1 = 11;
    public static final int ID_LOWER_O2 = 7;
    public static final int ID_LOWER_O3 = 10;
    public static final int ID_LOWER_O4 = 20;
    public static final int ID_LOWER_P = 2;
    public static final int ID_LOWER_P0 = 33;
    public static final int ID_LOWER_P1 = 12;
    public static final int ID_LOWER_P2 = 8;
    public static final int ID_LOWER_P3 = 11;
    public static final int ID_LOWER_P4 = 21;
    public static final int ID_LOWER_Q = 3;
    public static final int ID_LOWER_Q0 = 34;
    public static final int ID_LOWER_Q1 = 15;
    public static final int ID_LOWER_Q2 = 9;
    public static final int ID_LOWER_Q3 = 12;
    public static final int ID_LOWER_Q4 = 22;
    public static final int ID_LOWER_R = 4;
    public static final int ID_LOWER_R0 = 35;
    public static final int ID_LOWER_R1 = 16;
    public static final int ID_LOWER_R3 = 13;
    public static final int ID_LOWER_R4 = 23;
    public static final int ID_LOWER_S = 5;
    public static final int ID_LOWER_S0 = 36;
    public static final int ID_LOWER_S2 = 0;
    public static final int ID_LOWER_S3 = 14;
    public static final int ID_LOWER_S4 = 24;
    public static final int ID_LOWER_T = 6;
    /**
     * ID_LOWER_S0 is 36 and ID_LOWER_T0 is 38, so the suffix-0 run leaves position 37 without a
     * named constant.
     */
    public static final int ID_LOWER_T0 = 38;
    public static final int ID_LOWER_T1 = 0;
    public static final int ID_LOWER_T2 = 1;
    public static final int ID_LOWER_T3 = 15;
    public static final int ID_LOWER_T4 = 25;
    public static final int ID_LOWER_U0 = 39;
    public static final int ID_LOWER_U3 = 16;
    public static final int ID_LOWER_U4 = 26;
    public static final int ID_LOWER_V = 0;
    public static final int ID_LOWER_V0 = 40;
    public static final int ID_LOWER_V1 = 0;
    public static final int ID_LOWER_V2 = 0;
    public static final int ID_LOWER_V3 = 17;
    public static final int ID_LOWER_V4 = 27;
    public static final int ID_LOWER_W = 1;
    public static final int ID_LOWER_W1 = 1;
    public static final int ID_LOWER_W2 = 1;
    public static final int ID_LOWER_W3 = 18;
    public static final int ID_LOWER_W4 = 28;
    public static final int ID_LOWER_X = 2;
    /**
     * ID_LOWER_X0 through ID_LOWER_Z0 restart at 0, 1 and 2 right after ID_LOWER_V0 reaches 40.
     * Small and large values share the same naming pattern.
     */
    public static final int ID_LOWER_X0 = 0;
    public static final int ID_LOWER_X3 = 19;
    public static final int ID_LOWER_X4 = 29;
    public static final int ID_LOWER_Y = 3;
    public static final int ID_LOWER_Y0 = 1;
    public static final int ID_LOWER_Y1 = 0;
    public static final int ID_LOWER_Y2 = 0;
    public static final int ID_LOWER_Y3 = 20;
    public static final int ID_LOWER_Y4 = 30;
    public static final int ID_LOWER_Z = 4;
    public static final int ID_LOWER_Z0 = 2;
    public static final int ID_LOWER_Z1 = 1;
    public static final int ID_LOWER_Z2 = 1;
    public static final int ID_LOWER_Z3 = 21;
    public static final int ID_LOWER_Z4 = 31;
    /**
     * Eight ids, positions 0 to 7. Like every table here, entries rise strictly, so inserting an
     * id in the middle shifts each later entry up by one. Every constant used as a position into
     * this table at or past that point must then grow by one too.
     */
    public static final int[] IDS_A = new int[] {
        16842964,
        16843919,
        16844096,
        2130968887,
        2130968912,
        2130969109,
        2130969110,
        2130969386
    };
    /**
     * Two-entry table, so only positions 0 and 1 are valid against it.
     */
    public static final int[] IDS_J = new int[] {
        2130969107,
        2130969108
    };
    /**
     * Seven ids, valid positions 0 to 6.
     */
    public static final int[] IDS_M = new int[] {
        2130968645,
        2130968655,
        2130968657,
        2130968991,
        2130969154,
        2130969190,
        2130969530
    };
    /**
     * Thirteen ids, positions 0 to 12. Its last two entries also appear in IDS_H, IDS_C1, IDS_D1,
     * IDS_X2 and IDS_T3. In IDS_X2 the pair sits at positions 0 and 1, while in IDS_H it sits at
     * 36 and 37, so one id needs a different position constant for each table.
     */
    public static final int[] IDS_U = new int[] {
        16843840,
        2130968653,
        2130968664,
        2130968665,
        2130968666,
        2130968667,
        2130968668,
        2130968670,
        2130968671,
        2130968672,
        2130968972,
        2130969301,
        2130969304
    };
    /**
     * Forty-one ids, positions 0 to 40, the second longest table here. Any constant of 41 or more
     * overruns it.
     */
    public static final int[] IDS_H = new int[] {
        16842804,
        16842904,
        16842923,
        16843039,
        16843087,
        16843237,
        2130968718,
        2130968719,
        2130968720,
        2130968721,
        2130968723,
        2130968724,
        2130968725,
        2130968727,
        2130968728,
        2130968729,
        2130968730,
        2130968731,
        2130968732,
        2130968733,
        2130968738,
        2130968739,
        2130968740,
        2130968742,
        2130968750,
        2130968751,
        2130968752,
        2130968753,
        2130968754,
        2130968755,
        2130968756,
        2130968901,
        2130968982,
        2130968994,
        2130968999,
        2130969282,
        2130969301,
        2130969304,
        2130969329,
        2130969466,
        2130969470
    };
    /**
     * Seven ids, valid positions 0 to 6.
     */
    public static final int[] IDS_W0 = new int[] {
        2130968717,
        2130968734,
        2130968735,
        2130968736,
        2130969300,
        2130969336,
        2130969338
    };
    /**
     * Seventeen ids, positions 0 to 16.
     */
    public static final int[] IDS_E0 = new int[] {
        2130968760,
        2130968761,
        2130968805,
        2130968913,
        2130968914,
        2130968915,
        2130968916,
        2130968917,
        2130968918,
        2130968919,
        2130969157,
        2130969287,
        2130969289,
        2130969387,
        2130969488,
        2130969489,
        2130969499
    };
    /**
     * Two ids, positions 0 and 1. The _UPPER suffix only keeps this field name distinct from
     * IDS_W0.
     */
    public static final int[] IDS_W0_UPPER = new int[] {
        2130969051,
        2130969052
    };
    /**
     * Two ids. The first, 2130968662, is also the only entry of IDS_S1, where it sits at the same
     * position 0.
     */
    public static final int[] IDS_Z0 = new int[] {
        2130968662,
        2130968663
    };
    /**
     * Seventeen ids, positions 0 to 16. It shares several entries with IDS_D1 and IDS_U, at
     * different positions in each.
     */
    public static final int[] IDS_C1 = new int[] {
        16842766,
        2130968653,
        2130968654,
        2130968673,
        2130968887,
        2130968901,
        2130968927,
        2130968928,
        2130968982,
        2130968992,
        2130969156,
        2130969266,
        2130969282,
        2130969301,
        2130969304,
        2130969329,
        2130969526
    };
    /**
     * Single-entry table: 0 is the only valid position.
     */
    public static final int[] IDS_S1 = new int[] {
        2130968662
    };
    /**
     * Two ids, positions 0 and 1.
     */
    public static final int[] IDS_U1 = new int[] {
        2130969030,
        2130969113
    };
    /**
     * Three ids, positions 0 to 2.
     */
    public static final int[] IDS_X1 = new int[] {
        16843017,
        16843264,
        2130968968
    };
    /**
     * Single-entry table: only position 0 is valid.
     */
    public static final int[] IDS_B1 = new int[] {
        16843296
    };
    /**
     * Twenty-one ids, positions 0 to 20. Its second to fifth entries are the same four ids that
     * open IDS_G2, so each table reaches them at different positions (1 to 4 here, 0 to 3 there).
     */
    public static final int[] IDS_D1 = new int[] {
        16842964,
        16843191,
        16843192,
        16843193,
        16843194,
        16843237,
        2130968653,
        2130968654,
        2130968814,
        2130968887,
        2130968993,
        2130968995,
        2130968996,
        2130968997,
        2130969000,
        2130969001,
        2130969282,
        2130969301,
        2130969304,
        2130969388,
        2130969389
    };
    /**
     * Nine ids, positions 0 to 8.
     */
    public static final int[] IDS_X1_UPPER = new int[] {
        16843277,
        2130968838,
        2130968839,
        2130968840,
        2130968841,
        2130969272,
        2130969551,
        2130969552,
        2130969553
    };
    /**
     * Ten ids, positions 0 to 9.
     */
    public static final int[] IDS_G2 = new int[] {
        16843191,
        16843192,
        16843193,
        16843194,
        2130969014,
        2130969023,
        2130969024,
        2130969031,
        2130969032,
        2130969036
    };
    /**
     * Two ids. IDS_U2 below holds the same two ids in the same order, but it is a separate array
     * object.
     */
    public static final int[] IDS_R2 = new int[] {
        2130968703,
        2130969527
    };
    public static final int[] IDS_U2 = new int[] {
        2130968703,
        2130969527
    };
    /**
     * Two ids, the same pair found near the end of IDS_U, IDS_H, IDS_C1, IDS_D1 and IDS_T3. Here
     * the pair is at positions 0 and 1.
     */
    public static final int[] IDS_X2 = new int[] {
        2130969301,
        2130969304
    };
    /**
     * Two ids. IDS_D2 repeats both after one extra leading id, so the same ids sit one position
     * later there (1 and 2 instead of 0 and 1).
     */
    public static final int[] IDS_A2 = new int[] {
        16844159,
        2130969112
    };
    public static final int[] IDS_D2 = new int[] {
        16842804,
        16844159,
        2130969112
    };
    /**
     * Single-entry table: only position 0 is valid.
     */
    public static final int[] IDS_H2 = new int[] {
        2130968669
    };
    /**
     * Ten ids, positions 0 to 9.
     */
    public static final int[] IDS_J2 = new int[] {
        2130968809,
        2130968810,
        2130968811,
        2130968812,
        2130968813,
        2130968815,
        2130968816,
        2130968817,
        2130968818,
        2130968819
    };
    /**
     * Eight ids, positions 0 to 7. The _UPPER suffix only keeps this field name distinct from
     * IDS_U2.
     */
    public static final int[] IDS_U2_UPPER = new int[] {
        16843039,
        2130968614,
        2130968630,
        2130968650,
        2130968653,
        2130968654,
        2130968887,
        2130969152
    };
    /**
     * Twenty-five ids, positions 0 to 24, forming an almost continuous run. The only gap comes
     * after the 22nd entry (index 21), so positions from 22 on no longer follow first id plus
     * offset. For example, index 22 holds 2130969434 rather than 2130969433.
     */
    public static final int[] IDS_D3 = new int[] {
        2130969411,
        2130969412,
        2130969413,
        2130969414,
        2130969415,
        2130969416,
        2130969417,
        2130969418,
        2130969419,
        2130969420,
        2130969421,
        2130969422,
        2130969423,
        2130969424,
        2130969425,
        2130969426,
        2130969427,
        2130969428,
        2130969429,
        2130969430,
        2130969431,
        2130969432,
        2130969434,
        2130969435,
        2130969436
    };
    /**
     * Sixteen ids, positions 0 to 15. Its first twelve are the smaller-valued ids and its last
     * four the larger ones, in keeping with the ascending order.
     */
    public static final int[] IDS_D3_UPPER = new int[] {
        16842901,
        16842902,
        16842903,
        16842904,
        16842906,
        16842907,
        16843105,
        16843106,
        16843107,
        16843108,
        16843692,
        16844165,
        2130968958,
        2130968966,
        2130969441,
        2130969469
    };
    /**
     * Single-entry table: only position 0 is valid.
     */
    public static final int[] IDS_R3 = new int[] {
        2130969467
    };
    /**
     * Sixty-two ids, positions 0 to 61, the longest table and the only one that constants from 41
     * to 61 can address without overrunning. The entries come in ascending runs of consecutive
     * ids, so adding or removing one id moves every later position.
     */
    public static final int[] IDS_T3 = new int[] {
        16842766,
        16842906,
        16843088,
        2130968679,
        2130968680,
        2130968681,
        2130968682,
        2130968683,
        2130968684,
        2130968685,
        2130968686,
        2130968687,
        2130968688,
        2130968689,
        2130968820,
        2130968821,
        2130968822,
        2130968823,
        2130968824,
        2130968825,
        2130968893,
        2130968894,
        2130968895,
        2130968896,
        2130968897,
        2130968898,
        2130968904,
        2130968905,
        2130968906,
        2130968907,
        2130968908,
        2130968909,
        2130968910,
        2130968978,
        2130968979,
        2130968980,
        2130968981,
        2130968985,
        2130968986,
        2130968987,
        2130968988,
        2130969214,
        2130969215,
        2130969216,
        2130969217,
        2130969218,
        2130969244,
        2130969245,
        2130969246,
        2130969262,
        2130969263,
        2130969264,
        2130969301,
        2130969304,
        2130969372,
        2130969373,
        2130969374,
        2130969375,
        2130969376,
        2130969396,
        2130969397,
        2130969398
    };
    /**
     * Three ids, positions 0 to 2, the last table in the class.
     */
    public static final int[] IDS_C5 = new int[] {
        16842804,
        2130968899,
        2130968900
    };

}
