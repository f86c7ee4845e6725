/*
 * Static conversions from text to XML dates, BigDecimals and Doubles. They differ in how null,
 * empty or unparsable text is handled: getDecimal and getDecimalTipoCambio return null,
 * getDecimalCero and getDouble return zero, and getDecimalDiffCero reuses getDecimal and also maps
 * zero to null.
 */
package mx.com.telnomex.util;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class Utils {

    /**
     * Collapses empty text to null, so callers check for only one absent value.
     */
    public static String getValue(String value) {
        if (value != null && !value.isEmpty()) {
            return value;
        } else {
            return null;
        }
    }

    public static XMLGregorianCalendar getDate(String date) {
        try {
            // The hour field uses kk (1 to 24), and there is no zone in the pattern. The timezone
            // is then cleared and the fractional second is set to zero. A parse failure yields
            // null.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ss");
            Date dob = df.parse(date);
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(dob);
            XMLGregorianCalendar xmlDate2 = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
            xmlDate2.setTimezone(DatatypeConstants.FIELD_UNDEFINED);
            xmlDate2.setFractionalSecond(BigDecimal.ZERO);
            return xmlDate2;
        } catch (ParseException | DatatypeConfigurationException ex) {
            return null;
        }
    }

    public static BigDecimal getDecimal(String value) {
        if (value != null && !value.isEmpty()) {
            try {
                return new BigDecimal(value);
            } catch (Exception ex) {
                return null;
            }
        } else {
            return null;
        }
    }
    
    public static BigDecimal getDecimalCero(String value){       
        try {
            if (value != null && !value.isEmpty()) {
                return new BigDecimal(value);
            }
            // Null or empty text gives 0.00 with scale 2, while parsed text keeps its own scale,
            // so "7" stays 7.
            return new BigDecimal("0.00"); 
        } catch (Exception ex) {
            return new BigDecimal("0.00"); 
        }
    }
     
    public static Double getDouble(String value){        
        try {
            if (value != null && !value.isEmpty()) {
                return Double.valueOf(value);
            }
            // Only NumberFormatException is caught, and null or empty text gives 0.0.
            return Double.valueOf("0.00"); 
        } catch (NumberFormatException ex) {
            return Double.valueOf("0.00"); 
        }
    }

    public static BigDecimal getDecimalTipoCambio(String value) {
        if (value != null && !value.isEmpty()) {
            try {
                return new BigDecimal(value);
            } catch (Exception ex) {
                return null;
            }
        } else {
            return null;
        }
    }

    public static BigDecimal getDecimalDiffCero(String value) {
        BigDecimal decimal = getDecimal(value);
        if (decimal != null) {
            // compareTo ignores scale, so "0", "0.00" and "-0.0" all yield null, whereas equals
            // would treat 0 and 0.00 as different.
            return decimal.compareTo(new BigDecimal("0")) == 0 ? null : decimal;
        }
        return null;
    }

}
