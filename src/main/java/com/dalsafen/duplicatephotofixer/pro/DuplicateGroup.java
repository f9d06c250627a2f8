/*
 * Holds one group's members in a raw list, in the order they were added.
 */
package com.dalsafen.duplicatephotofixer.pro;

import java.util.ArrayList;
import java.util.List;

/**
 * Photos found alike while grouping, as their indexes in DuplicateScanner.imageInfos.
 */
public class DuplicateGroup {
    public List members = new ArrayList();
}
