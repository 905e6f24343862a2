package com.obvizo.v2;

public class CommonConstants {

    /** Internal links are this scheme followed by "#!section=S&item=I". */
    public static final String DEEP_LINKING_CUSTOM_SCHEME = "ito2018://";
}
