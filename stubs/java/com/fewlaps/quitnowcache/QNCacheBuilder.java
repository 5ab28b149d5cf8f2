// Stand-in for QuitNow's cache builder (com.fewlaps.quitnowcache:QNCacheBuilder), which no registry
// here serves. Builds the in-memory QNCache stand-in.
package com.fewlaps.quitnowcache;

public class QNCacheBuilder {

    public QNCache createQNCache() {
        return new QNCache();
    }
}
