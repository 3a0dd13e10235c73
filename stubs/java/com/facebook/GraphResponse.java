package com.facebook;

/**
 * Stand-in for the Facebook SDK's GraphResponse (the callers only receive it).
 */
public class GraphResponse {
}
