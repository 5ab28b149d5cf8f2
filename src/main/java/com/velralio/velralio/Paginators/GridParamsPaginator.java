/*
 * Turns grid filter parameters into one page of wallpaper tiles fetched through the VelraLioApi
 * client, each reduced to an id, image, color and nsize quad. The first non-null filter field
 * decides which API list call serves the page, and the paginator remembers the last page number it
 * loaded successfully.
 */
package com.velralio.velralio.Paginators;

import com.velralio.velralio.Client.VelraLioApi;
import com.velralio.velralio.DomainModel.Fon;
import com.velralio.velralio.DomainModel.GridParams;
import com.velralio.velralio.Utils.Quads;

import java.io.Serializable;
import java.util.ArrayList;

public class GridParamsPaginator implements IPaginator, Serializable {
    private GridParams gridParams;
    /**
     * Page number of the last successful load; it starts at 1 before any page is fetched.
     */
    private Integer current = 1;

    public GridParamsPaginator(GridParams gridParams){
        this.gridParams = gridParams;
    }

    @Override
    public Integer GetCurrent() {
        return current;
    }

    @Override
    public ArrayList<Quads<Integer, String, String, String>> page(Integer num) throws Exception {

        ArrayList<Quads<Integer, String, String, String>> res = new ArrayList<>();

        // Filters are checked in a fixed order, so the first set field wins: tagId, then
        // favoriteUserID, colorId, search, userID and collectionId. With all of them null, the
        // general list is queried by sort, create and catalogId. For example, with both colorId
        // and search set, only the color list is used.
        for (Fon fon : gridParams.tagId != null ?
                VelraLioApi.GetTagList(num, gridParams.tagId) :
                gridParams.favoriteUserID != null ?
                        VelraLioApi.GetFavorite(gridParams.favoriteUserID, num, null) :
                        gridParams.colorId != null ?
                                VelraLioApi.GetColorList(num, gridParams.colorId) :
                                gridParams.search != null ?
                                        VelraLioApi.GetSearchList(num, gridParams.search, gridParams.sort) :
                                        gridParams.userID != null ?
                                                VelraLioApi.GetList(num, gridParams.userID) :
                                                gridParams.collectionId != null ?
                                                        VelraLioApi.GetCollectionFons(gridParams.collectionId, num) :
                                                        VelraLioApi.GetList(num, gridParams.sort, gridParams.create, gridParams.catalogId)) {
            res.add(new Quads<>(fon.id, fon.img, fon.color, fon.nsize));
        }

        // Set only after the API call has returned, so a thrown exception leaves the previous page
        // number in place.
        current = num;

        return res;
    }
}
