package com.meldelin.app.ivycamera.util;

import com.google.gson.Gson;

/**
 * Serializes objects to JSON with Gson, optionally wrapping a header and a body in a Msg envelope
 * first; each call builds a fresh Gson.
 */
public class JsonFactory
{
    public static String create(Object header, Object body)
    {
        Gson gson = new Gson();
        Msg msg = new Msg();
        msg.setBody(body);
        msg.setHeader(header);
        return gson.toJson(msg);
    }
    public static String create(Object o)
    {
        Gson gson = new Gson();
        return gson.toJson(o);
    }

    public static String toJson(Object o){
        Gson gson = new Gson();
        return gson.toJson(o);
    }
}
