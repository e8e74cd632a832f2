package unnamed;

/**
 * Constant int tables identified only by number. Arrays hold between two and seven values, so
 * readers must take the length from the array rather than assume a fixed one.
 */
public interface Layouts {
    /**
     * The fields are final but the arrays are not, so writing an element changes it for every user
     * of the table.
     */
    public static final int[] layout1 = { 80, 20, 20, 20 };
    public static final int[] layout2 = { 20, 20, 20, 20 };
    public static final int[] layout3 = { 20, 90, 160, 115, 155 };
    public static final int[] layout4 = { 11, 45, 79, 113, 147 };
    public static final int[] layout5 = { 0, 24, 47, 70, 94, 118, 142 };
    /**
     * Holds a negative value, so code reading it must not assume entries are non-negative.
     */
    public static final int[] layout6 = { 30, 137, 84, -24, 180 };
    public static final int[] layout7 = { 60, 58, 62, 78, 80 };
    public static final int[] layout8 = { 30, 180, 100 };
    public static final int[] layout9 = { 140, 100, 100 };
    public static final int[] layout10 = { 6, 3, 6, 16 };
    public static final int[] layout11 = { 30, 180, 100 };
    public static final int[] layout12 = { 140, 180, 80 };
    public static final int[] layout13 = { 143, 30, 60 };
    public static final int[] layout14 = { 6, 12, 6, 6 };
    public static final int[] layout15 = { 40, 180, 100 };
    public static final int[] layout16 = { 150, 90, 80 };
    public static final int[] layout17 = { 6, 6, 6, 17 };
    public static final int[] layout18 = { 30, 180, 35 };
    public static final int[] layout19 = { 4, 2, 2, 6 };
    public static final int[] layout20 = { 68, 180, 160 };
    public static final int[] layout21 = { 7, 5, 5, 25 };
    public static final int[] layout22 = { 6, 2, 2, 40 };
    public static final int[] layout23 = { 20, 180, 35 };
    public static final int[] layout24 = { 3, 3, 3, 6 };
    public static final int[] layout25 = { 60, 180, 160 };
    public static final int[] layout26 = { 180, 220 };
    public static final int[] layout27 = { 120, 80, 120 };
    public static final int[] layout28 = { 8, 8, 8, 16 };
    public static final int[] layout29 = { 5, 180, 70 };
    public static final int[] layout30 = { 4, 4, 4, 6 };
    public static final int[] layout31 = { 80, 180, 120 };
    public static final int[] layout32 = { 140, 80, 80 };
    public static final int[] layout33 = { 5, 5, 5, 25 };
    /**
     * Same contents as layout32 but a separate array, so == between the two is false.
     */
    public static final int[] layout34 = { 140, 80, 80 };
    public static final int[] layout35 = { 5, 5, 5, 25 };
    public static final int[] layout36 = { 90, 180, 100 };
    public static final int[] layout37 = { 18, 4, 4, 6 };
    public static final int[] layout38 = { 16, 15, 16, 15 };
    public static final int[] layout39 = { 80, 180 };
    public static final int[] layout40 = { 10, 10, 10, 10 };
    public static final int[] layout41 = { 8, 8, 8, 8 };
    public static final int[] layout42 = { 88, 106, 28 };
    public static final int[] layout43 = { 4, 0, 0, 18 };
    public static final int[] layout44 = { 120, 132, 120 };
    public static final int[] layout45 = { 16, 8, 16, 18 };
    public static final int[] layout46 = { 8, 8, 8, 8 };
    public static final int[] layout47 = { 30, 190, 80 };
    public static final int[] layout48 = { 8, 8, 8, 8 };
    public static final int[] layout49 = { 120, 80, 120 };
    public static final int[] layout50 = { 8, 8, 8, 8 };
    public static final int[] layout51 = { 8, 8, 8, 8 };
    /**
     * The only null entry here; callers must check for null before reading it.
     */
    public static final int[] layout52 = null;
    public static final int[] layout53 = { 70, 180, 180 };
    public static final int[] layout54 = { 8, 8, 8, 8 };
    public static final int[] layout55 = { 30, 180, 35 };
    public static final int[] layout56 = { 5, 5, 5, 5 };
    public static final int[] layout57 = { 10, 70, 130 };
    public static final int[] layout58 = { 20, 180, 32 };
    public static final int[] layout59 = { 57, 180, 180 };
    public static final int[] layout60 = { 180, 220 };
    public static final int[] layout61 = { 180, 220 };
    public static final int[] layout62 = { 100, 80 };
    public static final int[] layout63 = { 40, 180, 80 };
    public static final int[] layout64 = { 130, 110, 100 };
    public static final int[] layout65 = { 11, 8, 8, 8 };
    public static final int[] layout66 = { 10, 8, 8, 16 };
    public static final int[] layout67 = { 180, 220 };
    public static final int[] layout68 = { 180, 100 };
    public static final int[] layout69 = { 8, 8, 8, 8 };
    public static final int[] layout70 = { 20, 180, 150 };
    public static final int[] layout71 = { 180, 180, 50 };
    public static final int[] layout72 = { 8, 8, 8, 8 };
    public static final int[] layout73 = { 12, 8, 8, 8 };
    public static final int[] layout74 = { 50, 60, 40, 65 };
    public static final int[] layout75 = { 20, 180, 80 };
    public static final int[] layout76 = { 120, 80, 80 };
    public static final int[] layout77 = { 8, 8, 8, 8 };
    public static final int[] layout78 = { 8, 8, 8, 16 };
    public static final int[] layout79 = { 20, 180, 80 };
    public static final int[] layout80 = { 120, 80, 80 };
    public static final int[] layout81 = { 8, 8, 8, 8 };
    public static final int[] layout82 = { 8, 8, 8, 16 };
    public static final int[] layout83 = { 180, 220 };
    public static final int[] layout84 = { 180, 100 };
    public static final int[] layout85 = { 8, 8, 8, 8 };
    public static final int[] layout86 = { 20, 180, 80 };
    public static final int[] layout87 = { 8, 8, 8, 8 };
    public static final int[] layout88 = { 180, 220 };
    public static final int[] layout89 = { 180, 100 };
    public static final int[] layout90 = { 8, 8, 8, 8 };
    public static final int[] layout91 = { 40, 180, 80 };
    public static final int[] layout92 = { 130, 110, 100 };
    public static final int[] layout93 = { 11, 8, 8, 8 };
    public static final int[] layout94 = { 10, 8, 8, 16 };
    public static final int[] layout95 = { 180, 220 };
    public static final int[] layout96 = { 180, 100 };
    public static final int[] layout97 = { 8, 8, 8, 8 };
    public static final int[] layout98 = { 20, 180, 150 };
    public static final int[] layout99 = { 180, 180, 50 };
    public static final int[] layout100 = { 8, 8, 8, 8 };
    public static final int[] layout101 = { 12, 8, 8, 8 };
    public static final int[] layout102 = { 50, 60, 40, 65 };
    public static final int[] layout103 = { 180, 220 };
    public static final int[] layout104 = { 180, 100 };
    public static final int[] layout105 = { 8, 8, 8, 8 };
    public static final int[] layout106 = { 180, 220 };
    public static final int[] layout107 = { 180, 100 };
    public static final int[] layout108 = { 8, 8, 8, 8 };
    public static final int[] layout109 = { 10, 85, 160 };
    public static final int[] layout110 = { 25, 150, 100 };
    public static final int[] layout111 = { 130, 80, 80 };
    public static final int[] layout112 = { 16, 8, 8, 20 };
    public static final int[] layout113 = { 180, 220 };
    public static final int[] layout114 = { 8, 8, 8, 16 };
    public static final int[] layout115 = { 120, 110 };
    public static final int[] layout116 = { 160, 190 };
    public static final int[] layout117 = { 140, 140 };
    public static final int[] layout118 = { 156, 184 };
    public static final int[] layout119 = { 8, 8, 8, 16 };
    public static final int[] layout120 = { 60, 70, 110 };
    public static final int[] layout121 = { 8, 8, 8, 16 };
    public static final int[] layout122 = { 40, 180, 80 };
    public static final int[] layout123 = { 130, 110, 100 };
    public static final int[] layout124 = { 8, 8, 8, 16 };
    public static final int[] layout125 = { 25, 150, 100 };
    public static final int[] layout126 = { 130, 80, 80 };
    public static final int[] layout127 = { 16, 8, 8, 20 };
    public static final int[] layout128 = { 180, 220 };
}
