/*
 * Reads the server's XML lists into Company, Driver, Object and LastSnapshotInfo objects. Each
 * public Parse method hands parseList the root tag, the item tag and an ItemReader; parseList
 * opens the stream and readItems walks the root's children, calling the reader for each matching
 * item and skipping other elements. Most readers first collect an item's simple children into a
 * name-to-text map with readFields and then build the object from it, with text and number giving
 * "" and 0 for missing fields. Every reader must leave the parser on its item's end tag, because
 * readItems steps on from there.
 */
package ru.drarinia.api;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull parser for the server's XML lists: a root ArrayOfX holding one element X per item, with a
 * child element per field. Tag order does not matter and unknown tags are skipped.
 */
public class XmlParser {

    /**
     * A null namespace lets require match the tag in any namespace.
     */
    private static final String ns = null;

    /**
     * Reads one item; the parser stands on the item's start tag and is left on its end tag.
     */
    private interface ItemReader<T> {
        T read(XmlPullParser parser) throws XmlPullParserException, IOException;
    }

    public List<Company> ParseCompanies(InputStream inputStream) throws XmlPullParserException, IOException {
        return parseList(inputStream, "ArrayOfCompany", "Company", new ItemReader<Company>() {
            public Company read(XmlPullParser parser) throws XmlPullParserException, IOException {
                Map<String, String> f = readFields(parser);
                // A missing or non-numeric Id makes parseInt throw and ends the whole parse,
                // whereas a missing Name becomes "".
                return new Company(Integer.parseInt(f.get("Id")), text(f, "Name"));
            }
        });
    }

    public List<Driver> ParseDrivers(InputStream inputStream) throws XmlPullParserException, IOException {
        return parseList(inputStream, "ArrayOfDriver", "Driver", new ItemReader<Driver>() {
            public Driver read(XmlPullParser parser) throws XmlPullParserException, IOException {
                Map<String, String> f = readFields(parser);
                return new Driver(Integer.parseInt(f.get("Id")), text(f, "Name"));
            }
        });
    }

    public List<Object> ParseObjects(InputStream inputStream) throws XmlPullParserException, IOException {
        return parseList(inputStream, "ArrayOfObject", "Object", new ItemReader<Object>() {
            public Object read(XmlPullParser parser) throws XmlPullParserException, IOException {
                Map<String, String> f = readFields(parser);
                // Number, Label and Description are passed as read, so a missing one arrives as
                // null, unlike Name.
                return new Object(Integer.parseInt(f.get("Id")), text(f, "Name"), f.get("Number"), f.get("Label"),
                        f.get("Description"));
            }
        });
    }

    public List<LastSnapshotInfo> ParseLastSnapshotInfoList(InputStream inputStream) throws XmlPullParserException, IOException {
        return parseList(inputStream, "ArrayOfLastSnapshotInfo", "LastSnapshotInfo", new ItemReader<LastSnapshotInfo>() {
            public LastSnapshotInfo read(XmlPullParser parser) throws XmlPullParserException, IOException {
                LastSnapshotInfo info = new LastSnapshotInfo();
                // Starts with an empty list so that a snapshot with no LastValues element still
                // gives a list, not null.
                info.setLastValues(new ArrayList<LastValueInfo>());
                // Each branch below leaves the parser on its child's end tag, so this loop stops
                // only at the item's own end tag.
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG)
                        continue;
                    String tag = parser.getName();
                    // LastGPS is read as a flat field map, LastValues as a nested list, State and
                    // StateTime as single text elements; any other child is skipped.
                    if (tag.equals("LastGPS"))
                        info.setLastGPS(readLastGPS(readFields(parser)));
                    else if (tag.equals("LastValues"))
                        info.setLastValues(readItems(parser, "LastValues", "LastValueInfo", lastValueReader));
                    else if (tag.equals("State"))
                        info.setState(readInteger(parser, tag));
                    else if (tag.equals("StateTime"))
                        info.setStateTime(readString(parser, tag));
                    else
                        skip(parser);
                }
                return info;
            }
        });
    }

    /**
     * Instance reader used for the LastValueInfo items nested inside each snapshot's LastValues
     * element.
     */
    private final ItemReader<LastValueInfo> lastValueReader = new ItemReader<LastValueInfo>() {
        public LastValueInfo read(XmlPullParser parser) throws XmlPullParserException, IOException {
            Map<String, String> f = readFields(parser);
            return new LastValueInfo(text(f, "Name"), text(f, "Value"), text(f, "Units"), text(f, "DeviceTime"));
        }
    };

    private static LastGPS readLastGPS(Map<String, String> f) {
        // Missing numeric fields become 0 and missing text fields ""; Speed, Direction and
        // Satellites are cut to short, so 12.7 becomes 12. Parking is true only for the text
        // "true" in any case, and a missing Parking gives false.
        return new LastGPS(Integer.parseInt(f.get("ObjectId")), text(f, "DeviceTime"), number(f, "Lat"), number(f, "Lon"),
                (short) number(f, "Speed"), (short) number(f, "Direction"), number(f, "Height"), number(f, "Mileage"),
                (short) number(f, "Satellites"), text(f, "Address"), Boolean.parseBoolean(f.get("Parking")),
                text(f, "LastConnectionTime"), text(f, "LastDurationTime"));
    }

    private static String text(Map<String, String> fields, String tag) {
        String value = fields.get(tag);
        return value != null ? value : "";
    }

    /**
     * Trims the text first, since parseDouble rejects surrounding spaces only in some forms; a
     * value such as "56,01" with a comma throws NumberFormatException.
     */
    private static double number(Map<String, String> fields, String tag) {
        String value = fields.get(tag);
        return value != null ? Double.parseDouble(value.trim()) : 0;
    }

    /**
     * Reads the text of each child element of the element the parser stands on, by tag name.
     * Children with elements inside them are skipped.
     */
    private Map<String, String> readFields(XmlPullParser parser) throws XmlPullParserException, IOException {
        Map<String, String> fields = new HashMap<String, String>();
        // Whitespace and other non-start events between children are passed over; the loop ends on
        // the parent's end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            String tag = parser.getName();
            StringBuilder text = new StringBuilder();
            boolean nested = false;
            // Counts depth to find the child's own end tag, keeping only text at the child's first
            // level: <Name>Abc</Name> gives "Abc", and <Name/> gives "".
            for (int depth = 1; depth > 0; ) {
                int event = parser.next();
                if (event == XmlPullParser.START_TAG) {
                    depth++;
                    nested = true;
                } else if (event == XmlPullParser.END_TAG) {
                    depth--;
                } else if (event == XmlPullParser.TEXT && depth == 1) {
                    text.append(parser.getText());
                }
            }
            // A child with elements inside leaves no entry; a repeated tag keeps the last value
            // read.
            if (!nested)
                fields.put(tag, text.toString());
        }
        return fields;
    }

    private <T> List<T> parseList(InputStream inputStream, String root, String item, ItemReader<T> reader)
            throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "UTF-8");
        // Moves to the root's start tag past the declaration and leading whitespace, where
        // readItems requires it.
        parser.nextTag();
        return readItems(parser, root, item, reader);
    }

    /**
     * Reads every item element under the container the parser stands on; an empty container gives
     * an empty list.
     */
    private <T> List<T> readItems(XmlPullParser parser, String container, String item, ItemReader<T> reader)
            throws XmlPullParserException, IOException {
        List<T> entries = new ArrayList<T>();
        // A root whose name differs from container makes require throw XmlPullParserException.
        parser.require(XmlPullParser.START_TAG, ns, container);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            // Only elements named item are read; any other sibling is skipped whole.
            if (parser.getName().equals(item))
                entries.add(reader.read(parser));
            else
                skip(parser);
        }
        return entries;
    }

    protected String readString(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
        String result = "";
        // An empty element gives END_TAG here and so "". After the text, nextTag must reach the
        // end tag, so an element with a child inside makes the final require throw.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, ns, tag);
        return result;
    }

    protected Integer readInteger(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        // Trims before parsing; an empty element gives "" and so a NumberFormatException.
        return Integer.valueOf(readString(parser, tag).trim());
    }

    protected double readDouble(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        return Double.parseDouble(readString(parser, tag).trim());
    }

    /**
     * Skips the element the parser stands on, with everything inside it, and leaves the parser on
     * its end tag.
     */
    protected void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG)
            throw new IllegalStateException();
        // Counts nested starts and ends: on <a><b/></a> depth goes 1, 2, 1, 0, and the loop stops
        // on </a>.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
