/*
 * Pages through a fixed list of wallpaper ids 25 at a time and fetches each slice's details with
 * one API call by id list.
 */
package com.velralio.velralio.Paginators;

import com.velralio.velralio.Client.VelraLioApi;
import com.velralio.velralio.DomainModel.Fon;
import com.velralio.velralio.Utils.Quads;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IdsPaginator implements IPaginator, Serializable {
    private Integer current = 1;
    private List<Integer> fonIds;

    public IdsPaginator(List<Integer> fonIds){
        this.fonIds = fonIds;
    }

    @Override
    public Integer GetCurrent() {
        return current;
    }

    @Override
    public ArrayList<Quads<Integer, String, String, String>> page(Integer num) throws Exception {

        ArrayList<Quads<Integer, String, String, String>> res = new ArrayList<>();

        // A page that starts past the end yields an empty list. For example, 60 ids allow pages 1
        // to 3, and page 4 would start at 75.
        if((num - 1) * 25 > fonIds.size())
            return res;

        // The end index is clamped to the list size, so with 60 ids page 3 covers indices 50 to
        // 59.
        List<Integer> pageIds = this.fonIds.subList((num - 1) * 25, num * 25 < this.fonIds.size() ? num * 25 : this.fonIds.size());

        // Reached when the page starts exactly at the end, such as page 3 of 50 ids, which gives
        // an empty slice.
        if(pageIds.size() == 0)
            return res;

        for (Fon fon : VelraLioApi.GetByIdList(pageIds)) {
            res.add(new Quads<>(fon.id, fon.img, fon.color, fon.nsize));
        }

        current = num;

        return res;
    }
}
