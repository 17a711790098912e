/*
 * Writes a Date as text in the form yyyy-MM-dd'T'HH:mm:ss followed by a zone name, and parses that
 * form back.
 */
package io.drareno.serializers.custom;

import android.annotation.SuppressLint;

import io.drareno.DrarenoLogger;
import io.drareno.serializers.DrarenoSerializeToString;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class DateSerializer extends DrarenoSerializeToString<Date> {

    @SuppressLint("SimpleDateFormat")
    private final DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");

    @Override
    public String serialize(Date src, Map<String, Object> metaData) {
        // The zone is set to UTC before each format, so the output clock time and zone name are
        // given in UTC.
        TimeZone tz = TimeZone.getTimeZone("UTC");
        df.setTimeZone(tz);

        return df.format(src);
    }

    @Override
    public Date deserialize(String src, Map<String, Object> metaData) {

        Date d = null;

        try {
            d = df.parse(src);
        } catch (ParseException e) {
            // On unparseable text the error is logged and null is returned.
            DrarenoLogger.e("Date deserialization exception");
        }

        return d;
    }
}
