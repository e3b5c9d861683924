/*
 * Declares the listener registration and icon-text lookup that JL_MapBase implements.
 */
package com.jieli.jl_map;

interface JL_MapExport {

    boolean registerInterface(JL_MapInterface jlMapInterface);

    boolean unregisterInterface(JL_MapInterface jlMapInterface);

    String getIconTypeText(int type);
}
