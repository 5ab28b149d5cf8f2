/*
 * Keeps three catalog lists and hands one back, chosen by slug and sorted by name.
 */
package com.velralio.velralio.DomainModel;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CatalogGroup implements Serializable {
    private List<Catalog> main;
    private List<Catalog> anime;
    private List<Catalog> cars;
    /**
     * Slug anime or cars picks that list; null or anything else picks main. The sort reorders the
     * stored list itself, case-sensitively, so Zeta comes before alpha.
     */
    public List<Catalog> getAttr(String slug)
    {
        List<Catalog> catalogs = main;
        if (slug != null && slug.equals("anime"))
            catalogs = anime;
        if (slug != null && slug.equals("cars"))
            catalogs = cars;
        Collections.sort(catalogs, new CatalogComparator());
        return catalogs;
    }

    static final class CatalogComparator implements Comparator<Catalog> {

        @Override
        public int compare(Catalog p1, Catalog p2) {
            return p1.name.compareTo(p2.name);
        }
    }

}
