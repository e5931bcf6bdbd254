/*
 * Chooses how an evaluated value is written: INHERIT follows configuration, and STRING or JSON
 * forces the format.
 */
package com.alibaba.rdc.intl.plugins.logchain.enums;

public enum EvalObjSerializer {

    INHERIT,
    STRING,
    JSON,
    ;
}
