package com.obvato.dto.plistparser.domain;

/**
 * A node of a parsed plist: a dict, an array or a string.
 */
public abstract class PListObject {
}
