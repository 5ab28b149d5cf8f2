/*
 * Contract for sources that load numbered pages of tile quads and report their current page.
 */
package com.velralio.velralio.Paginators;

import com.velralio.velralio.Utils.Quads;

import java.util.ArrayList;

public interface IPaginator {
    Integer GetCurrent();
    ArrayList<Quads<Integer, String, String, String>> page(Integer num) throws Exception;
}
