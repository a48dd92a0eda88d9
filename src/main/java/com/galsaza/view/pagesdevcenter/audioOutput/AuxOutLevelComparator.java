/*
 * Orders AuxOutLevelInfo entries by the integer taken from the digits of each value. Both
 * arguments are cast, so other element types throw ClassCastException.
 */
package com.galsaza.view.pagesdevcenter.audioOutput;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AuxOutLevelInfo;

import java.util.Comparator;

/**
 * 按数值降序排列
 */
public final class AuxOutLevelComparator implements Comparator {
    @Override
    public final int compare(Object object, Object object2) {
        // The arguments are swapped: values with digits 3 and 10 give Integer.compare(10, 3) = 1,
        // so 10 sorts before 3.
        return Integer.compare(StringUtils.extractDigitsToInt(((AuxOutLevelInfo)object2).getValue()),StringUtils.extractDigitsToInt(((AuxOutLevelInfo) object).getValue()));
    }
}
