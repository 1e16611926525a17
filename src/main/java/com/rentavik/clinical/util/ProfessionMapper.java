package com.rentavik.clinical.util;

/**
 * Maps profession type ids to the profession names the server stores in "profession" (the
 * user type code) and back. Ids: 1 doctor, 2 student, 4 healthcare professional, 5 not a
 * healthcare professional. The names are those of the "professions" array in arrays.xml, in the
 * same order.
 */
public final class ProfessionMapper {

    private static final int[] TYPE_IDS = {1, 2, 4, 5};

    private static final String[] NAMES = {
            "Doctor",
            "Student",
            "Healthcare Professional",
            "Not a Healthcare Professional"
    };

    private ProfessionMapper() {
    }

    /**
     * Profession name for a type id, or null for an unknown id.
     */
    public static String toTypeCode(int typeId) {
        for (int i = 0; i < TYPE_IDS.length; i++) {
            if (TYPE_IDS[i] == typeId) {
                return NAMES[i];
            }
        }
        return null;
    }

    /**
     * Type id for a profession name (case and surrounding spaces ignored), or -1 for null or an
     * unknown name.
     */
    public static int getTypeId(String typeCode) {
        if (typeCode == null) {
            return -1;
        }
        String name = typeCode.trim();
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(name)) {
                return TYPE_IDS[i];
            }
        }
        return -1;
    }
}
