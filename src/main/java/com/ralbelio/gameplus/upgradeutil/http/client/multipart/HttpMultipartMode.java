package com.ralbelio.gameplus.upgradeutil.http.client.multipart;

/**
 * STRICT encodes non-ASCII file names as RFC 2047 words; BROWSER_COMPATIBLE writes them raw.
 */
public enum HttpMultipartMode {

    /**
     * STRICT example:
     * Content-Disposition: form-data; name="data";
     * filename="=?UTF-8?Q?=E7=AD=B7=E5=AD=908_=D8=A7=D9=84=D9=85=D8=B9=D9=84=D9=85?=
     *  =?UTF-8?Q?_=D8=A7=D9=84=D8=AF=D9=88=D9=85=D8=A9?=.jpg"
     * Content-Type: image/jpeg Content-Transfer-Encoding: binary
     */
    STRICT,

    /**
     * BROWSER_COMPATIBLE example:
     * Content-Disposition: form-data; name="data"; filename="筷子8 المعلم的初次见面.jpg"
     * Content-Type: image/pjpeg Content-Transfer-Encoding: binary 
     */
    BROWSER_COMPATIBLE
}
