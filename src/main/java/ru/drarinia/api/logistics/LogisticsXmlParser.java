/*
 * Turns XML response streams into lists of Way or Waypoint using Android's pull parser. Each
 * public entry makes a fresh parser over UTF-8 input and moves to the root tag. It then calls a
 * list reader that checks the root name and walks its children. Children with the item tag go to
 * the single-item reader; any other child is skipped whole. The item readers fill local defaults
 * from known child tags through the inherited readString, readInteger, readDouble and skip
 * helpers, then build the object.
 */
package ru.drarinia.api.logistics;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.drarinia.api.XmlParser;

public class LogisticsXmlParser extends XmlParser {

    /**
     * With a null namespace, require() checks only the event type and tag name, never the
     * namespace.
     */
    private static final String ns = null;
 
    public List<Way> ParseWays(InputStream inputStream) throws XmlPullParserException, IOException {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            // nextTag skips the prolog and whitespace to the first start tag, so the reader's
            // require() sees START_TAG. It throws if it meets text first.
            parser.nextTag();
            return readWays(parser);
    }
    
    public List<Waypoint> ParseWaypoints(InputStream inputStream) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "UTF-8");
        parser.nextTag();
        return readWaypoints(parser);
    }
    
    private List<Waypoint> readWaypoints(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Waypoint> entries = new ArrayList<Waypoint>();

        // Throws XmlPullParserException if the root is not ArrayOfWaypoint.
        parser.require(XmlPullParser.START_TAG, ns, "ArrayOfWaypoint");
        // Every child is consumed through its own end tag by readWaypoint or skip, so the first
        // END_TAG seen here is the root's. An empty root gives an empty list.
        while (parser.next() != XmlPullParser.END_TAG) {
                // Text and whitespace between child elements are ignored.
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                }
                String name = parser.getName();
                // Starts by looking for the entry tag
                if (name.equals("Waypoint")) {
                        entries.add(readWaypoint(parser));
                } else {
                        // Unknown children are skipped with their whole subtree, which keeps the
                        // loop at the root's depth.
                        skip(parser);
                }
        }  
        return entries;
    }
    
    private Waypoint readWaypoint(XmlPullParser parser) throws XmlPullParserException, IOException {
    	
    	// Each readWaypoint call must start on a Waypoint start tag; the list reader guarantees
    	// this by matching the name first.
    	parser.require(XmlPullParser.START_TAG, ns, "Waypoint");
    	
    	// Ids and status default to 0, strings to "" and coordinates to 0 when their tag is absent.
    	Integer id=0;
    	Integer companyId=0;
    	Integer wayId=0;
    	Integer status=0;
    	
    	String number = "";
        double lat = 0;
        double lon = 0;
        String address = "";
        String phone = "";
        String from = "";
        String to = "";
        double moneyRequired = 0.0;
        String description = "";
        String closeTime="";
        String modified="";
        
        
        // The loop ends at Waypoint's own end tag, because each field reader or skip consumes its
        // element completely.
        while (parser.next() != XmlPullParser.END_TAG) {
        	
            if (parser.getEventType() != XmlPullParser.START_TAG) {
            	continue;
            }
            
            String name = parser.getName();    
            // Tag names match case-sensitively. A repeated tag overwrites the earlier value, so
            // the last one wins.
            if (name.equals("Number")) {
            	number = readString(parser, "Number");
            } else if (name.equals("Address")) {
            	address = readString(parser, "Address");
            } else if (name.equals("Phone")) {
            	phone = readString(parser, "Phone");
            } else if (name.equals("Description")) {
            	description = readString(parser, "Description");
            } else if (name.equals("Id")) {
            	id = readInteger(parser, "Id");
            } else if (name.equals("CompanyId")) {
            	companyId = readInteger(parser, "CompanyId");
            } else if (name.equals("Status")) {
            	status = readInteger(parser, "Status");
            } else if (name.equals("WayId")) {
            	wayId = readInteger(parser, "WayId");
            } else if (name.equals("Lat")) {
            	lat = readDouble(parser, "Lat");
            } else if (name.equals("Lon")) {
            	lon = readDouble(parser, "Lon");
            } else if (name.equals("MoneyRequired")) {
            	moneyRequired = readDouble(parser, "MoneyRequired");
            } else if (name.equals("From")) {
            	// From and To carry the delivery window and become fromTime and toTime in the
            	// Waypoint.
            	from = readString(parser, "From");
            } else if (name.equals("To")) {
            	to = readString(parser, "To");
            } else if (name.equals("CloseTime")) {
            	closeTime = readString(parser, "CloseTime");
            } else if (name.equals("Modified")) {
            	modified = readString(parser, "Modified");
            } else {
            	skip(parser);
            }          
        }
        
        // The argument order follows the Waypoint constructor, where number comes before status
        // and closeTime comes before modified.
        return new Waypoint(id, companyId, wayId, number, status, lat, lon, address, phone, from, to, moneyRequired, description, closeTime, modified);
    }
    
    private List<Way> readWays(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Way> entries = new ArrayList<Way>();

        // Throws if the root is not ArrayOfWay. A root with no Way children gives an empty list.
        parser.require(XmlPullParser.START_TAG, ns, "ArrayOfWay");
        while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                }
                String name = parser.getName();
                // Starts by looking for the entry tag
                if (name.equals("Way")) {
                        entries.add(readWay(parser));
                } else {
                        skip(parser);
                }
        }  
        return entries;
    }
    
    private Way readWay(XmlPullParser parser) throws XmlPullParserException, IOException {
    	
    	// Entered only on a Way start tag, which readWays matches before calling this.
    	parser.require(XmlPullParser.START_TAG, ns, "Way");
    	
    	// Id, ObjectId and Status stay 0 and Number and Modified stay "" when absent.
    	Integer id=0;
    	Integer objectId=0;
    	Integer status=0;
    	String number = "";
        String modified = "";
        
        // Consumes children up to Way's end tag. Unknown tags are skipped whole, so nesting inside
        // them cannot end the loop early.
        while (parser.next() != XmlPullParser.END_TAG) {
        	
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            
            String name = parser.getName();
            if (name.equals("Number")) {
            	number = readString(parser, "Number");
            } else if (name.equals("Id")) {
            	id = readInteger(parser, "Id");
            } else if (name.equals("ObjectId")) {
            	objectId = readInteger(parser, "ObjectId");
            } else if (name.equals("Status")) {
            	status = readInteger(parser, "Status");
            } else if (name.equals("Modified")) {
            	modified = readString(parser, "Modified");
            } else {
            	skip(parser);
            }
        }
        
        // Tags that were absent keep their defaults, so a Way with only a Number gets id, objectId
        // and status 0.
        return new Way(id,objectId,number,status,modified);
    }
}
