/*
 * Maps waypoint states to the integer codes the service uses, and gives each code a Russian label
 * and a display colour. Every lookup treats unknown codes like Active.
 */
package ru.drarinia.api.logistics;

import android.graphics.Color;

public enum WaypointStatus {
	Active (0), 	// Активен
	Completed(1), 	// Выполнен
	Cancelled(2); 	// Отменён

    private final int _index;   

    private WaypointStatus(int index) {
        _index = index;
    }

    public int index() { 
      return _index;
    }
    
    /**
     * Unknown codes such as -1 or 3 fall back to Active rather than throwing.
     */
    public static WaypointStatus getStatusFromIndex(int index) {
    	WaypointStatus result;
    	switch (index) {
			case 0:  
				result = Active;
	            break;
			case 1: 
				result = Completed;
				break;
			case 2: 
				result = Cancelled;
				break;
			default: result = Active;
	            break;
    	}
    	
    	return result;
    }
    
    /**
     * An unknown code gets the Active label.
     */
    public static String getStatusNameFromIndex(int index) {
    	String result;
    	switch (index) {
			case 0:  
				result = "Активно";
	            break;
			case 1: 
				result = "Завершено";
				break;
			case 2: 
				result = "Отменено";
				break;
			default: result = "Активно";
	            break;
    	}
    	
    	return result;
    }
    
    public static int getStatusColorFromIndex(int index) {
    	// Starting at white covers unknown codes without a default branch; Completed is green and
    	// Cancelled is red.
    	int result = Color.WHITE;
    	switch (index) {
			case 0:  
				result = Color.WHITE;
	            break;
			case 1: 
				result = Color.GREEN;
				break;
			case 2: 
				result = Color.RED;
				break;
    	}
    	
    	return result;
    }
}
