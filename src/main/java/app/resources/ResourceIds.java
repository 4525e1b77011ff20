/*
 * Holds int arrays of attribute ids and int constants that give positions inside those arrays.
 * Within every array the ids run in ascending order. A position constant is named after one array
 * and one id, and its value is the index of that id in that array. The constants come first and
 * the arrays after them, and the two halves must agree. Values laid out in an array's order can
 * then be picked out by name rather than by a counted index. Every member is static final, so
 * there is no instance state and no call order to follow.
 */
package app.resources;

/**
 * Attribute arrays for reading styled attributes, and the positions of their entries.
 * Each array is named after its first attribute ids; each position constant names the
 * array it belongs to and the attribute id found at that position.
 */
public final class ResourceIds {

    /**
     * Each position constant is a static final int with a constant initializer. Java therefore
     * copies its value into any class that uses it at compile time, and after renumbering here
     * those classes must be recompiled or they keep the old index. This pair covers both entries
     * of the two-entry array ATTRS_2130969220_2130969221.
     */
    public static final int ATTRS_2130969220_2130969221_ATTR_2130969220 = 0;
    public static final int ATTRS_2130969220_2130969221_ATTR_2130969221 = 1;

    /**
     * These seven positions, 0 through 6, cover every entry of ATTRS_2130968669_2130968680 in
     * order, so that array's length is one more than the highest constant in this group.
     */
    public static final int ATTRS_2130968669_2130968680_ATTR_2130968669 = 0;
    public static final int ATTRS_2130968669_2130968680_ATTR_2130968680 = 1;
    public static final int ATTRS_2130968669_2130968680_ATTR_2130968682 = 2;
    public static final int ATTRS_2130968669_2130968680_ATTR_2130969085 = 3;
    public static final int ATTRS_2130968669_2130968680_ATTR_2130969297 = 4;
    public static final int ATTRS_2130968669_2130968680_ATTR_2130969358 = 5;
    public static final int ATTRS_2130968669_2130968680_ATTR_2130969720 = 6;

    /**
     * A one-entry array has only position 0. The same holds for ATTRS_2130968687, ATTRS_16843296,
     * ATTRS_2130969289, ATTRS_2130969113, ATTRS_2130968694 and ATTRS_2130969614.
     */
    public static final int ATTRS_2130969119_ATTR_2130969119 = 0;

    /**
     * ATTRS_16843039_16843840 has 18 entries, but these constants run only from 0 to 16. Position
     * 17, which holds 2130969486, has no constant. The same id sits at different places in
     * different arrays. For example, 2130968678 is at 2 here, at 1 in ATTRS_16842766_2130968678
     * and at 0 in ATTRS_2130968678_2130968956, so a value must be read with the constant from its
     * own array.
     */
    public static final int ATTRS_16843039_16843840_ATTR_16843039 = 0;
    public static final int ATTRS_16843039_16843840_ATTR_16843840 = 1;
    public static final int ATTRS_16843039_16843840_ATTR_2130968678 = 2;
    public static final int ATTRS_16843039_16843840_ATTR_2130968689 = 3;
    public static final int ATTRS_16843039_16843840_ATTR_2130968690 = 4;
    public static final int ATTRS_16843039_16843840_ATTR_2130968691 = 5;
    public static final int ATTRS_16843039_16843840_ATTR_2130968692 = 6;
    public static final int ATTRS_16843039_16843840_ATTR_2130968693 = 7;
    public static final int ATTRS_16843039_16843840_ATTR_2130968695 = 8;
    public static final int ATTRS_16843039_16843840_ATTR_2130968696 = 9;
    public static final int ATTRS_16843039_16843840_ATTR_2130968697 = 10;
    public static final int ATTRS_16843039_16843840_ATTR_2130969053 = 11;
    public static final int ATTRS_16843039_16843840_ATTR_2130969371 = 12;
    public static final int ATTRS_16843039_16843840_ATTR_2130969373 = 13;
    public static final int ATTRS_16843039_16843840_ATTR_2130969374 = 14;
    public static final int ATTRS_16843039_16843840_ATTR_2130969377 = 15;
    public static final int ATTRS_16843039_16843840_ATTR_2130969483 = 16;

    /**
     * ATTRS_16842804_16842901 has 42 entries, positions 0 to 41. Position 38 holds 2130969486 and
     * has no constant, so the constants step straight from 37 to 39.
     */
    public static final int ATTRS_16842804_16842901_ATTR_16842804 = 0;
    public static final int ATTRS_16842804_16842901_ATTR_16842901 = 1;
    public static final int ATTRS_16842804_16842901_ATTR_16842904 = 2;
    public static final int ATTRS_16842804_16842901_ATTR_16842923 = 3;
    public static final int ATTRS_16842804_16842901_ATTR_16843039 = 4;
    public static final int ATTRS_16842804_16842901_ATTR_16843087 = 5;
    public static final int ATTRS_16842804_16842901_ATTR_16843237 = 6;
    public static final int ATTRS_16842804_16842901_ATTR_2130968769 = 7;
    public static final int ATTRS_16842804_16842901_ATTR_2130968770 = 8;
    public static final int ATTRS_16842804_16842901_ATTR_2130968773 = 9;
    public static final int ATTRS_16842804_16842901_ATTR_2130968774 = 10;
    public static final int ATTRS_16842804_16842901_ATTR_2130968776 = 11;
    public static final int ATTRS_16842804_16842901_ATTR_2130968777 = 12;
    public static final int ATTRS_16842804_16842901_ATTR_2130968778 = 13;
    public static final int ATTRS_16842804_16842901_ATTR_2130968780 = 14;
    public static final int ATTRS_16842804_16842901_ATTR_2130968781 = 15;
    public static final int ATTRS_16842804_16842901_ATTR_2130968782 = 16;
    public static final int ATTRS_16842804_16842901_ATTR_2130968783 = 17;
    public static final int ATTRS_16842804_16842901_ATTR_2130968784 = 18;
    public static final int ATTRS_16842804_16842901_ATTR_2130968785 = 19;
    public static final int ATTRS_16842804_16842901_ATTR_2130968786 = 20;
    public static final int ATTRS_16842804_16842901_ATTR_2130968791 = 21;
    public static final int ATTRS_16842804_16842901_ATTR_2130968792 = 22;
    public static final int ATTRS_16842804_16842901_ATTR_2130968793 = 23;
    public static final int ATTRS_16842804_16842901_ATTR_2130968795 = 24;
    public static final int ATTRS_16842804_16842901_ATTR_2130968811 = 25;
    public static final int ATTRS_16842804_16842901_ATTR_2130968812 = 26;
    public static final int ATTRS_16842804_16842901_ATTR_2130968813 = 27;
    public static final int ATTRS_16842804_16842901_ATTR_2130968814 = 28;
    public static final int ATTRS_16842804_16842901_ATTR_2130968815 = 29;
    public static final int ATTRS_16842804_16842901_ATTR_2130968816 = 30;
    public static final int ATTRS_16842804_16842901_ATTR_2130968817 = 31;
    public static final int ATTRS_16842804_16842901_ATTR_2130968968 = 32;
    public static final int ATTRS_16842804_16842901_ATTR_2130969076 = 33;
    public static final int ATTRS_16842804_16842901_ATTR_2130969088 = 34;
    public static final int ATTRS_16842804_16842901_ATTR_2130969092 = 35;
    public static final int ATTRS_16842804_16842901_ATTR_2130969442 = 36;
    public static final int ATTRS_16842804_16842901_ATTR_2130969483 = 37;
    /**
     * 2130969492 is at 39 because 2130969486 fills 38 in the array. Counting the constants in this
     * group would give 38, which would read the wrong entry.
     */
    public static final int ATTRS_16842804_16842901_ATTR_2130969492 = 39;
    public static final int ATTRS_16842804_16842901_ATTR_2130969612 = 40;
    public static final int ATTRS_16842804_16842901_ATTR_2130969621 = 41;

    /**
     * This array shares 2130969480 and 2130969499 with ATTRS_2130968767_2130969480. Here they sit
     * at 4 and 6, but in that array at 1 and 2.
     */
    public static final int ATTRS_2130968768_2130968787_ATTR_2130968768 = 0;
    public static final int ATTRS_2130968768_2130968787_ATTR_2130968787 = 1;
    public static final int ATTRS_2130968768_2130968787_ATTR_2130968788 = 2;
    public static final int ATTRS_2130968768_2130968787_ATTR_2130968789 = 3;
    public static final int ATTRS_2130968768_2130968787_ATTR_2130969480 = 4;
    public static final int ATTRS_2130968768_2130968787_ATTR_2130969498 = 5;
    public static final int ATTRS_2130968768_2130968787_ATTR_2130969499 = 6;

    /**
     * Both entries of the two-entry array ATTRS_2130968807_2130968810 have a constant.
     */
    public static final int ATTRS_2130968807_2130968810_ATTR_2130968807 = 0;
    public static final int ATTRS_2130968807_2130968810_ATTR_2130968810 = 1;

    /**
     * 2130969289 is at 1 in this array, but alone at 0 in ATTRS_2130969289, so each array has its
     * own constant for it.
     */
    public static final int ATTRS_2130968808_2130969289_ATTR_2130968808 = 0;
    public static final int ATTRS_2130968808_2130969289_ATTR_2130969289 = 1;
    public static final int ATTRS_2130968808_2130969289_ATTR_2130969481 = 2;

    /**
     * 2130968687 is at 0 both here and in ATTRS_2130968687. The values match, yet each array keeps
     * its own constant, so either array can be renumbered without touching the other.
     */
    public static final int ATTRS_2130968687_2130968688_ATTR_2130968687 = 0;
    public static final int ATTRS_2130968687_2130968688_ATTR_2130968688 = 1;

    /**
     * ATTRS_16842766_2130968678 has 17 entries. Positions 13 and 14 hold 2130969483 and 2130969486
     * and have no constants.
     */
    public static final int ATTRS_16842766_2130968678_ATTR_16842766 = 0;
    public static final int ATTRS_16842766_2130968678_ATTR_2130968678 = 1;
    public static final int ATTRS_16842766_2130968678_ATTR_2130968679 = 2;
    public static final int ATTRS_16842766_2130968678_ATTR_2130968707 = 3;
    public static final int ATTRS_16842766_2130968678_ATTR_2130968956 = 4;
    public static final int ATTRS_16842766_2130968678_ATTR_2130968968 = 5;
    public static final int ATTRS_16842766_2130968678_ATTR_2130968995 = 6;
    public static final int ATTRS_16842766_2130968678_ATTR_2130968996 = 7;
    public static final int ATTRS_16842766_2130968678_ATTR_2130969076 = 8;
    public static final int ATTRS_16842766_2130968678_ATTR_2130969086 = 9;
    public static final int ATTRS_16842766_2130968678_ATTR_2130969299 = 10;
    public static final int ATTRS_16842766_2130968678_ATTR_2130969412 = 11;
    public static final int ATTRS_16842766_2130968678_ATTR_2130969442 = 12;
    /**
     * The constants jump from 12 to 15 here because the two unnamed entries at 13 and 14 sit
     * between 2130969442 and 2130969492 in the array.
     */
    public static final int ATTRS_16842766_2130968678_ATTR_2130969492 = 15;
    public static final int ATTRS_16842766_2130968678_ATTR_2130969716 = 16;

    public static final int ATTRS_2130968687_ATTR_2130968687 = 0;

    /**
     * Two entries, 2130969133 at 0 and 2130969228 at 1, both covered.
     */
    public static final int ATTRS_2130969133_2130969228_ATTR_2130969133 = 0;
    public static final int ATTRS_2130969133_2130969228_ATTR_2130969228 = 1;

    /**
     * Three entries: the two lower-range ids first, then 2130969049 at 2, in keeping with
     * ascending order.
     */
    public static final int ATTRS_16843017_16843264_ATTR_16843017 = 0;
    public static final int ATTRS_16843017_16843264_ATTR_16843264 = 1;
    public static final int ATTRS_16843017_16843264_ATTR_2130969049 = 2;

    /**
     * A single entry at position 0.
     */
    public static final int ATTRS_16843296_ATTR_16843296 = 0;

    /**
     * ATTRS_16842964_16843191 has 21 entries. Positions 17 and 18 hold 2130969483 and 2130969486
     * and have no constants, so the last constants are 16, 19 and 20.
     */
    public static final int ATTRS_16842964_16843191_ATTR_16842964 = 0;
    public static final int ATTRS_16842964_16843191_ATTR_16843191 = 1;
    public static final int ATTRS_16842964_16843191_ATTR_16843192 = 2;
    public static final int ATTRS_16842964_16843191_ATTR_16843193 = 3;
    public static final int ATTRS_16842964_16843191_ATTR_16843194 = 4;
    public static final int ATTRS_16842964_16843191_ATTR_16843237 = 5;
    public static final int ATTRS_16842964_16843191_ATTR_2130968678 = 6;
    public static final int ATTRS_16842964_16843191_ATTR_2130968679 = 7;
    public static final int ATTRS_16842964_16843191_ATTR_2130968892 = 8;
    public static final int ATTRS_16842964_16843191_ATTR_2130968956 = 9;
    public static final int ATTRS_16842964_16843191_ATTR_2130969087 = 10;
    public static final int ATTRS_16842964_16843191_ATTR_2130969089 = 11;
    public static final int ATTRS_16842964_16843191_ATTR_2130969090 = 12;
    public static final int ATTRS_16842964_16843191_ATTR_2130969091 = 13;
    public static final int ATTRS_16842964_16843191_ATTR_2130969093 = 14;
    public static final int ATTRS_16842964_16843191_ATTR_2130969094 = 15;
    public static final int ATTRS_16842964_16843191_ATTR_2130969442 = 16;
    /**
     * 2130969534 is at 19, not 17, because the two unnamed entries come before it in the array.
     */
    public static final int ATTRS_16842964_16843191_ATTR_2130969534 = 19;
    public static final int ATTRS_16842964_16843191_ATTR_2130969535 = 20;

    /**
     * 2130969480 and 2130969499 are at 1 and 2 here, but at 4 and 6 in
     * ATTRS_2130968768_2130968787.
     */
    public static final int ATTRS_2130968767_2130969480_ATTR_2130968767 = 0;
    public static final int ATTRS_2130968767_2130969480_ATTR_2130969480 = 1;
    public static final int ATTRS_2130968767_2130969480_ATTR_2130969499 = 2;

    /**
     * ATTRS_16843277_2130968917 has 10 entries. Position 0 holds 16843277, the first id in the
     * array's name, and has no constant. Position 5 holds 2130969357 and also has none, so the
     * constants start at 1 and skip from 4 to 6.
     */
    public static final int ATTRS_16843277_2130968917_ATTR_2130968917 = 1;
    public static final int ATTRS_16843277_2130968917_ATTR_2130968918 = 2;
    public static final int ATTRS_16843277_2130968917_ATTR_2130968919 = 3;
    public static final int ATTRS_16843277_2130968917_ATTR_2130968920 = 4;
    /**
     * 2130969426 is at 6 because 2130969357 occupies 5 in the array.
     */
    public static final int ATTRS_16843277_2130968917_ATTR_2130969426 = 6;
    public static final int ATTRS_16843277_2130968917_ATTR_2130969752 = 7;
    public static final int ATTRS_16843277_2130968917_ATTR_2130969753 = 8;
    public static final int ATTRS_16843277_2130968917_ATTR_2130969754 = 9;

    /**
     * All ten entries of ATTRS_16843191_16843192 are covered. Its first four ids also appear at
     * positions 1 to 4 of ATTRS_16842964_16843191, one place later there.
     */
    public static final int ATTRS_16843191_16843192_ATTR_16843191 = 0;
    public static final int ATTRS_16843191_16843192_ATTR_16843192 = 1;
    public static final int ATTRS_16843191_16843192_ATTR_16843193 = 2;
    public static final int ATTRS_16843191_16843192_ATTR_16843194 = 3;
    public static final int ATTRS_16843191_16843192_ATTR_2130969117 = 4;
    public static final int ATTRS_16843191_16843192_ATTR_2130969126 = 5;
    public static final int ATTRS_16843191_16843192_ATTR_2130969127 = 6;
    public static final int ATTRS_16843191_16843192_ATTR_2130969134 = 7;
    public static final int ATTRS_16843191_16843192_ATTR_2130969135 = 8;
    public static final int ATTRS_16843191_16843192_ATTR_2130969139 = 9;

    /**
     * Two entries, both covered, with the same values as the constants that follow for the COPY
     * array.
     */
    public static final int ATTRS_2130968737_2130969717_ATTR_2130968737 = 0;
    public static final int ATTRS_2130968737_2130969717_ATTR_2130969717 = 1;

    /**
     * ATTRS_2130968737_2130969717_COPY holds the same two ids in the same order. The COPY suffix
     * keeps the names apart because both arrays begin with the same ids, so their constants carry
     * the same numbers but belong to different arrays.
     */
    public static final int ATTRS_2130968737_2130969717_COPY_ATTR_2130968737 = 0;
    public static final int ATTRS_2130968737_2130969717_COPY_ATTR_2130969717 = 1;

    /**
     * These two ids are the ones most often left without a constant in the larger arrays. This
     * small array gives them positions 0 and 1.
     */
    public static final int ATTRS_2130969483_2130969486_ATTR_2130969483 = 0;
    public static final int ATTRS_2130969483_2130969486_ATTR_2130969486 = 1;

    /**
     * This array and ATTRS_16842804_16844159 differ only at position 0. Both hold 16844159 at 1
     * and 2130969226 at 2.
     */
    public static final int ATTRS_16843958_16844159_ATTR_16843958 = 0;
    public static final int ATTRS_16843958_16844159_ATTR_16844159 = 1;
    public static final int ATTRS_16843958_16844159_ATTR_2130969226 = 2;

    /**
     * See the note on ATTRS_16843958_16844159. Only the first entry differs, so positions 1 and 2
     * line up between the two arrays.
     */
    public static final int ATTRS_16842804_16844159_ATTR_16842804 = 0;
    public static final int ATTRS_16842804_16844159_ATTR_16844159 = 1;
    public static final int ATTRS_16842804_16844159_ATTR_2130969226 = 2;

    /**
     * Three entries, all covered, in ascending order.
     */
    public static final int ATTRS_2130969352_2130969539_ATTR_2130969352 = 0;
    public static final int ATTRS_2130969352_2130969539_ATTR_2130969539 = 1;
    public static final int ATTRS_2130969352_2130969539_ATTR_2130969647 = 2;

    /**
     * All 11 entries of ATTRS_2130968678_2130968956 are covered, from 0 to 10.
     */
    public static final int ATTRS_2130968678_2130968956_ATTR_2130968678 = 0;
    public static final int ATTRS_2130968678_2130968956_ATTR_2130968956 = 1;
    public static final int ATTRS_2130968678_2130968956_ATTR_2130969116 = 2;
    public static final int ATTRS_2130968678_2130968956_ATTR_2130969121 = 3;
    public static final int ATTRS_2130968678_2130968956_ATTR_2130969122 = 4;
    public static final int ATTRS_2130968678_2130968956_ATTR_2130969125 = 5;
    public static final int ATTRS_2130968678_2130968956_ATTR_2130969137 = 6;
    public static final int ATTRS_2130968678_2130968956_ATTR_2130969138 = 7;
    public static final int ATTRS_2130968678_2130968956_ATTR_2130969139 = 8;
    public static final int ATTRS_2130968678_2130968956_ATTR_2130969145 = 9;
    public static final int ATTRS_2130968678_2130968956_ATTR_2130969305 = 10;

    /**
     * ATTRS_16842964_16842973 has 23 entries. Positions 21 and 22 hold 2130969483 and 2130969486
     * and have no constants, so 20 is the last constant even though the array ends at 22.
     */
    public static final int ATTRS_16842964_16842973_ATTR_16842964 = 0;
    public static final int ATTRS_16842964_16842973_ATTR_16842973 = 1;
    public static final int ATTRS_16842964_16842973_ATTR_16843039 = 2;
    public static final int ATTRS_16842964_16842973_ATTR_2130968956 = 3;
    public static final int ATTRS_16842964_16842973_ATTR_2130969069 = 4;
    public static final int ATTRS_16842964_16842973_ATTR_2130969116 = 5;
    public static final int ATTRS_16842964_16842973_ATTR_2130969118 = 6;
    public static final int ATTRS_16842964_16842973_ATTR_2130969120 = 7;
    public static final int ATTRS_16842964_16842973_ATTR_2130969121 = 8;
    public static final int ATTRS_16842964_16842973_ATTR_2130969122 = 9;
    public static final int ATTRS_16842964_16842973_ATTR_2130969123 = 10;
    public static final int ATTRS_16842964_16842973_ATTR_2130969126 = 11;
    public static final int ATTRS_16842964_16842973_ATTR_2130969127 = 12;
    public static final int ATTRS_16842964_16842973_ATTR_2130969128 = 13;
    public static final int ATTRS_16842964_16842973_ATTR_2130969129 = 14;
    public static final int ATTRS_16842964_16842973_ATTR_2130969130 = 15;
    public static final int ATTRS_16842964_16842973_ATTR_2130969131 = 16;
    public static final int ATTRS_16842964_16842973_ATTR_2130969132 = 17;
    public static final int ATTRS_16842964_16842973_ATTR_2130969136 = 18;
    public static final int ATTRS_16842964_16842973_ATTR_2130969139 = 19;
    public static final int ATTRS_16842964_16842973_ATTR_2130969305 = 20;

    /**
     * Single entries at position 0; see the note on ATTRS_2130969119.
     */
    public static final int ATTRS_2130969289_ATTR_2130969289 = 0;

    public static final int ATTRS_2130969113_ATTR_2130969113 = 0;

    public static final int ATTRS_2130968694_ATTR_2130968694 = 0;

    /**
     * The ids here run from 2130968887 to 2130968897 but skip 2130968892. So from 2130968893 on, a
     * position is the id minus 2130968888, not minus 2130968887. For example, 2130968893 −
     * 2130968888 = 5.
     */
    public static final int ATTRS_2130968887_2130968888_ATTR_2130968887 = 0;
    public static final int ATTRS_2130968887_2130968888_ATTR_2130968888 = 1;
    public static final int ATTRS_2130968887_2130968888_ATTR_2130968889 = 2;
    public static final int ATTRS_2130968887_2130968888_ATTR_2130968890 = 3;
    public static final int ATTRS_2130968887_2130968888_ATTR_2130968891 = 4;
    public static final int ATTRS_2130968887_2130968888_ATTR_2130968893 = 5;
    public static final int ATTRS_2130968887_2130968888_ATTR_2130968894 = 6;
    public static final int ATTRS_2130968887_2130968888_ATTR_2130968895 = 7;
    public static final int ATTRS_2130968887_2130968888_ATTR_2130968896 = 8;
    public static final int ATTRS_2130968887_2130968888_ATTR_2130968897 = 9;

    /**
     * All eight entries are covered. 2130968678 sits at 4 here, another place it appears besides
     * those listed for ATTRS_16843039_16843840.
     */
    public static final int ATTRS_16843039_2130968636_ATTR_16843039 = 0;
    public static final int ATTRS_16843039_2130968636_ATTR_2130968636 = 1;
    public static final int ATTRS_16843039_2130968636_ATTR_2130968653 = 2;
    public static final int ATTRS_16843039_2130968636_ATTR_2130968675 = 3;
    public static final int ATTRS_16843039_2130968636_ATTR_2130968678 = 4;
    public static final int ATTRS_16843039_2130968636_ATTR_2130968679 = 5;
    public static final int ATTRS_16843039_2130968636_ATTR_2130968956 = 6;
    public static final int ATTRS_16843039_2130968636_ATTR_2130969295 = 7;

    /**
     * ATTRS_2130969551_2130969552 has 26 entries. The ids skip 2130969574, so up to 2130969573 a
     * position is the id minus 2130969551. After the skip it is the id minus 2130969552. For
     * example, 2130969575 − 2130969552 = 23.
     */
    public static final int ATTRS_2130969551_2130969552_ATTR_2130969551 = 0;
    public static final int ATTRS_2130969551_2130969552_ATTR_2130969552 = 1;
    public static final int ATTRS_2130969551_2130969552_ATTR_2130969553 = 2;
    public static final int ATTRS_2130969551_2130969552_ATTR_2130969554 = 3;
    public static final int ATTRS_2130969551_2130969552_ATTR_2130969555 = 4;
    public static final int ATTRS_2130969551_2130969552_ATTR_2130969556 = 5;
    public static final int ATTRS_2130969551_2130969552_ATTR_2130969557 = 6;
    public static final int ATTRS_2130969551_2130969552_ATTR_2130969558 = 7;
    public static final int ATTRS_2130969551_2130969552_ATTR_2130969559 = 8;
    public static final int ATTRS_2130969551_2130969552_ATTR_2130969560 = 9;
    public static final int ATTRS_2130969551_2130969552_ATTR_2130969561 = 10;
    public static final int ATTRS_2130969551_2130969552_ATTR_2130969562 = 11;
    public static final int ATTRS_2130969551_2130969552_ATTR_2130969563 = 12;
    public static final int ATTRS_2130969551_2130969552_ATTR_2130969564 = 13;
    public static final int ATTRS_2130969551_2130969552_ATTR_2130969565 = 14;
    public static final int ATTRS_2130969551_2130969552_ATTR_2130969566 = 15;
    public static final int ATTRS_2130969551_2130969552_ATTR_2130969567 = 16;
    public static final int ATTRS_2130969551_2130969552_ATTR_2130969568 = 17;
    public static final int ATTRS_2130969551_2130969552_ATTR_2130969569 = 18;
    public static final int ATTRS_2130969551_2130969552_ATTR_2130969570 = 19;
    public static final int ATTRS_2130969551_2130969552_ATTR_2130969571 = 20;
    public static final int ATTRS_2130969551_2130969552_ATTR_2130969572 = 21;
    public static final int ATTRS_2130969551_2130969552_ATTR_2130969573 = 22;
    public static final int ATTRS_2130969551_2130969552_ATTR_2130969575 = 23;
    public static final int ATTRS_2130969551_2130969552_ATTR_2130969576 = 24;
    public static final int ATTRS_2130969551_2130969552_ATTR_2130969577 = 25;

    /**
     * ATTRS_16842901_16842902 has 16 entries. Positions 11 (16844165), 13 (2130969040) and 15
     * (2130969616) have no constants, so the constants are 0 to 10, then 12, then 14.
     */
    public static final int ATTRS_16842901_16842902_ATTR_16842901 = 0;
    public static final int ATTRS_16842901_16842902_ATTR_16842902 = 1;
    public static final int ATTRS_16842901_16842902_ATTR_16842903 = 2;
    public static final int ATTRS_16842901_16842902_ATTR_16842904 = 3;
    public static final int ATTRS_16842901_16842902_ATTR_16842906 = 4;
    public static final int ATTRS_16842901_16842902_ATTR_16842907 = 5;
    public static final int ATTRS_16842901_16842902_ATTR_16843105 = 6;
    public static final int ATTRS_16842901_16842902_ATTR_16843106 = 7;
    public static final int ATTRS_16842901_16842902_ATTR_16843107 = 8;
    public static final int ATTRS_16842901_16842902_ATTR_16843108 = 9;
    public static final int ATTRS_16842901_16842902_ATTR_16843692 = 10;
    /**
     * 2130969031 is at 12 because 16844165 fills 11 in the array.
     */
    public static final int ATTRS_16842901_16842902_ATTR_2130969031 = 12;
    public static final int ATTRS_16842901_16842902_ATTR_2130969582 = 14;

    /**
     * A single entry at position 0.
     */
    public static final int ATTRS_2130969614_ATTR_2130969614 = 0;

    /**
     * ATTRS_16842766_16842906 has 65 entries, the most of any array here. Positions 55 and 56 hold
     * 2130969483 and 2130969486 and have no constants.
     */
    public static final int ATTRS_16842766_16842906_ATTR_16842766 = 0;
    public static final int ATTRS_16842766_16842906_ATTR_16842906 = 1;
    public static final int ATTRS_16842766_16842906_ATTR_16843039 = 2;
    public static final int ATTRS_16842766_16842906_ATTR_16843071 = 3;
    public static final int ATTRS_16842766_16842906_ATTR_16843088 = 4;
    public static final int ATTRS_16842766_16842906_ATTR_2130968713 = 5;
    public static final int ATTRS_16842766_16842906_ATTR_2130968714 = 6;
    public static final int ATTRS_16842766_16842906_ATTR_2130968715 = 7;
    public static final int ATTRS_16842766_16842906_ATTR_2130968716 = 8;
    public static final int ATTRS_16842766_16842906_ATTR_2130968717 = 9;
    public static final int ATTRS_16842766_16842906_ATTR_2130968718 = 10;
    public static final int ATTRS_16842766_16842906_ATTR_2130968719 = 11;
    public static final int ATTRS_16842766_16842906_ATTR_2130968720 = 12;
    public static final int ATTRS_16842766_16842906_ATTR_2130968721 = 13;
    public static final int ATTRS_16842766_16842906_ATTR_2130968722 = 14;
    public static final int ATTRS_16842766_16842906_ATTR_2130968723 = 15;
    public static final int ATTRS_16842766_16842906_ATTR_2130968898 = 16;
    public static final int ATTRS_16842766_16842906_ATTR_2130968899 = 17;
    public static final int ATTRS_16842766_16842906_ATTR_2130968900 = 18;
    public static final int ATTRS_16842766_16842906_ATTR_2130968901 = 19;
    public static final int ATTRS_16842766_16842906_ATTR_2130968902 = 20;
    public static final int ATTRS_16842766_16842906_ATTR_2130968903 = 21;
    public static final int ATTRS_16842766_16842906_ATTR_2130968960 = 22;
    public static final int ATTRS_16842766_16842906_ATTR_2130968961 = 23;
    public static final int ATTRS_16842766_16842906_ATTR_2130968962 = 24;
    public static final int ATTRS_16842766_16842906_ATTR_2130968963 = 25;
    public static final int ATTRS_16842766_16842906_ATTR_2130968964 = 26;
    public static final int ATTRS_16842766_16842906_ATTR_2130968965 = 27;
    public static final int ATTRS_16842766_16842906_ATTR_2130968970 = 28;
    public static final int ATTRS_16842766_16842906_ATTR_2130968971 = 29;
    public static final int ATTRS_16842766_16842906_ATTR_2130968972 = 30;
    public static final int ATTRS_16842766_16842906_ATTR_2130968973 = 31;
    public static final int ATTRS_16842766_16842906_ATTR_2130968974 = 32;
    public static final int ATTRS_16842766_16842906_ATTR_2130968975 = 33;
    public static final int ATTRS_16842766_16842906_ATTR_2130968976 = 34;
    public static final int ATTRS_16842766_16842906_ATTR_2130968979 = 35;
    public static final int ATTRS_16842766_16842906_ATTR_2130969071 = 36;
    public static final int ATTRS_16842766_16842906_ATTR_2130969072 = 37;
    public static final int ATTRS_16842766_16842906_ATTR_2130969073 = 38;
    public static final int ATTRS_16842766_16842906_ATTR_2130969074 = 39;
    public static final int ATTRS_16842766_16842906_ATTR_2130969079 = 40;
    public static final int ATTRS_16842766_16842906_ATTR_2130969080 = 41;
    public static final int ATTRS_16842766_16842906_ATTR_2130969081 = 42;
    public static final int ATTRS_16842766_16842906_ATTR_2130969082 = 43;
    public static final int ATTRS_16842766_16842906_ATTR_2130969382 = 44;
    public static final int ATTRS_16842766_16842906_ATTR_2130969383 = 45;
    public static final int ATTRS_16842766_16842906_ATTR_2130969384 = 46;
    public static final int ATTRS_16842766_16842906_ATTR_2130969385 = 47;
    public static final int ATTRS_16842766_16842906_ATTR_2130969386 = 48;
    public static final int ATTRS_16842766_16842906_ATTR_2130969398 = 49;
    public static final int ATTRS_16842766_16842906_ATTR_2130969399 = 50;
    public static final int ATTRS_16842766_16842906_ATTR_2130969400 = 51;
    public static final int ATTRS_16842766_16842906_ATTR_2130969407 = 52;
    public static final int ATTRS_16842766_16842906_ATTR_2130969408 = 53;
    public static final int ATTRS_16842766_16842906_ATTR_2130969409 = 54;
    /**
     * The constants jump from 54 to 57 here. 2130969520 follows the two unnamed entries at 55 and
     * 56, and the last constant, 64, matches the array's final index.
     */
    public static final int ATTRS_16842766_16842906_ATTR_2130969520 = 57;
    public static final int ATTRS_16842766_16842906_ATTR_2130969521 = 58;
    public static final int ATTRS_16842766_16842906_ATTR_2130969522 = 59;
    public static final int ATTRS_16842766_16842906_ATTR_2130969523 = 60;
    public static final int ATTRS_16842766_16842906_ATTR_2130969524 = 61;
    public static final int ATTRS_16842766_16842906_ATTR_2130969543 = 62;
    public static final int ATTRS_16842766_16842906_ATTR_2130969544 = 63;
    public static final int ATTRS_16842766_16842906_ATTR_2130969545 = 64;

    /**
     * Three entries, all covered, matching ATTRS_16842804_2130968966.
     */
    public static final int ATTRS_16842804_2130968966_ATTR_16842804 = 0;
    public static final int ATTRS_16842804_2130968966_ATTR_2130968966 = 1;
    public static final int ATTRS_16842804_2130968966_ATTR_2130968967 = 2;

    /**
     * Each array is created once, when the class is initialized, and keeps its ids in ascending
     * order. Adding an id anywhere but at the end shifts every later entry by one. Every position
     * constant for those later entries must then rise by one too, or it will read its neighbour.
     */
    public static final int[] ATTRS_2130969220_2130969221 = new int[]{2130969220, 2130969221};
    /**
     * Seven entries, matching the seven constants from 0 to 6.
     */
    public static final int[] ATTRS_2130968669_2130968680 = new int[]{2130968669, 2130968680, 2130968682, 2130969085, 2130969297, 2130969358, 2130969720};
    public static final int[] ATTRS_2130969119 = new int[]{2130969119};
    /**
     * Eighteen entries. The last one, 2130969486 at index 17, has no position constant.
     */
    public static final int[] ATTRS_16843039_16843840 = new int[]{16843039, 16843840, 2130968678, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968695, 2130968696, 2130968697, 2130969053, 2130969371, 2130969373, 2130969374, 2130969377, 2130969483, 2130969486};
    /**
     * Forty-two entries. 2130969486 at index 38 is the only one without a constant.
     */
    public static final int[] ATTRS_16842804_16842901 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968769, 2130968770, 2130968773, 2130968774, 2130968776, 2130968777, 2130968778, 2130968780, 2130968781, 2130968782, 2130968783, 2130968784, 2130968785, 2130968786, 2130968791, 2130968792, 2130968793, 2130968795, 2130968811, 2130968812, 2130968813, 2130968814, 2130968815, 2130968816, 2130968817, 2130968968, 2130969076, 2130969088, 2130969092, 2130969442, 2130969483, 2130969486, 2130969492, 2130969612, 2130969621};
    public static final int[] ATTRS_2130968768_2130968787 = new int[]{2130968768, 2130968787, 2130968788, 2130968789, 2130969480, 2130969498, 2130969499};
    public static final int[] ATTRS_2130968807_2130968810 = new int[]{2130968807, 2130968810};
    public static final int[] ATTRS_2130968808_2130969289 = new int[]{2130968808, 2130969289, 2130969481};
    public static final int[] ATTRS_2130968687_2130968688 = new int[]{2130968687, 2130968688};
    /**
     * Seventeen entries. 2130969483 and 2130969486 at indexes 13 and 14 have no constants.
     */
    public static final int[] ATTRS_16842766_2130968678 = new int[]{16842766, 2130968678, 2130968679, 2130968707, 2130968956, 2130968968, 2130968995, 2130968996, 2130969076, 2130969086, 2130969299, 2130969412, 2130969442, 2130969483, 2130969486, 2130969492, 2130969716};
    public static final int[] ATTRS_2130968687 = new int[]{2130968687};
    public static final int[] ATTRS_2130969133_2130969228 = new int[]{2130969133, 2130969228};
    public static final int[] ATTRS_16843017_16843264 = new int[]{16843017, 16843264, 2130969049};
    public static final int[] ATTRS_16843296 = new int[]{16843296};
    /**
     * Twenty-one entries. 2130969483 and 2130969486 at indexes 17 and 18 have no constants.
     */
    public static final int[] ATTRS_16842964_16843191 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968678, 2130968679, 2130968892, 2130968956, 2130969087, 2130969089, 2130969090, 2130969091, 2130969093, 2130969094, 2130969442, 2130969483, 2130969486, 2130969534, 2130969535};
    public static final int[] ATTRS_2130968767_2130969480 = new int[]{2130968767, 2130969480, 2130969499};
    /**
     * Ten entries. Index 0 (16843277) and index 5 (2130969357) have no constants.
     */
    public static final int[] ATTRS_16843277_2130968917 = new int[]{16843277, 2130968917, 2130968918, 2130968919, 2130968920, 2130969357, 2130969426, 2130969752, 2130969753, 2130969754};
    public static final int[] ATTRS_16843191_16843192 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969117, 2130969126, 2130969127, 2130969134, 2130969135, 2130969139};
    public static final int[] ATTRS_2130968737_2130969717 = new int[]{2130968737, 2130969717};
    /**
     * Built by its own array creation expression, so it is a separate object from
     * ATTRS_2130968737_2130969717 even though the contents are equal.
     */
    public static final int[] ATTRS_2130968737_2130969717_COPY = new int[]{2130968737, 2130969717};
    public static final int[] ATTRS_2130969483_2130969486 = new int[]{2130969483, 2130969486};
    public static final int[] ATTRS_16843958_16844159 = new int[]{16843958, 16844159, 2130969226};
    public static final int[] ATTRS_16842804_16844159 = new int[]{16842804, 16844159, 2130969226};
    public static final int[] ATTRS_2130969352_2130969539 = new int[]{2130969352, 2130969539, 2130969647};
    public static final int[] ATTRS_2130968678_2130968956 = new int[]{2130968678, 2130968956, 2130969116, 2130969121, 2130969122, 2130969125, 2130969137, 2130969138, 2130969139, 2130969145, 2130969305};
    /**
     * Twenty-three entries. The final two, 2130969483 and 2130969486 at 21 and 22, have no
     * constants.
     */
    public static final int[] ATTRS_16842964_16842973 = new int[]{16842964, 16842973, 16843039, 2130968956, 2130969069, 2130969116, 2130969118, 2130969120, 2130969121, 2130969122, 2130969123, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969136, 2130969139, 2130969305, 2130969483, 2130969486};
    public static final int[] ATTRS_2130969289 = new int[]{2130969289};
    public static final int[] ATTRS_2130969113 = new int[]{2130969113};
    public static final int[] ATTRS_2130968694 = new int[]{2130968694};
    public static final int[] ATTRS_2130968887_2130968888 = new int[]{2130968887, 2130968888, 2130968889, 2130968890, 2130968891, 2130968893, 2130968894, 2130968895, 2130968896, 2130968897};
    public static final int[] ATTRS_16843039_2130968636 = new int[]{16843039, 2130968636, 2130968653, 2130968675, 2130968678, 2130968679, 2130968956, 2130969295};
    /**
     * Twenty-six entries. 2130969574 does not appear between 2130969573 and 2130969575.
     */
    public static final int[] ATTRS_2130969551_2130969552 = new int[]{2130969551, 2130969552, 2130969553, 2130969554, 2130969555, 2130969556, 2130969557, 2130969558, 2130969559, 2130969560, 2130969561, 2130969562, 2130969563, 2130969564, 2130969565, 2130969566, 2130969567, 2130969568, 2130969569, 2130969570, 2130969571, 2130969572, 2130969573, 2130969575, 2130969576, 2130969577};
    /**
     * Sixteen entries. Indexes 11, 13 and 15 have no constants.
     */
    public static final int[] ATTRS_16842901_16842902 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969031, 2130969040, 2130969582, 2130969616};
    public static final int[] ATTRS_2130969614 = new int[]{2130969614};
    /**
     * Sixty-five entries. 2130969483 and 2130969486 at indexes 55 and 56 have no constants.
     */
    public static final int[] ATTRS_16842766_16842906 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968718, 2130968719, 2130968720, 2130968721, 2130968722, 2130968723, 2130968898, 2130968899, 2130968900, 2130968901, 2130968902, 2130968903, 2130968960, 2130968961, 2130968962, 2130968963, 2130968964, 2130968965, 2130968970, 2130968971, 2130968972, 2130968973, 2130968974, 2130968975, 2130968976, 2130968979, 2130969071, 2130969072, 2130969073, 2130969074, 2130969079, 2130969080, 2130969081, 2130969082, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969398, 2130969399, 2130969400, 2130969407, 2130969408, 2130969409, 2130969483, 2130969486, 2130969520, 2130969521, 2130969522, 2130969523, 2130969524, 2130969543, 2130969544, 2130969545};
    /**
     * Three entries, read with the three constants declared for it just before the arrays begin.
     */
    public static final int[] ATTRS_16842804_2130968966 = new int[]{16842804, 2130968966, 2130968967};
}
