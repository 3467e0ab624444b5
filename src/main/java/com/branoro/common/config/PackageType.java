package com.branoro.common.config;

/**
 * The app variant, worked out from the package name (CoreInjectApplication.getPackType()).
 */
public enum PackageType {
    MAP, MAP_OUT, CONNECT, CONNECT_OUT, MMP, ANNTO, ANNTO_SHIPPER, HOME, FINANCE, OPEN, HEALTH, COOK, ESS, FX_VPN
}
