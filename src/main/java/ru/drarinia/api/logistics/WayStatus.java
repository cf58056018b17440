/*
 * Maps way states to the integer codes the service uses. getStatusFromIndex reverses the mapping
 * and sends any unknown code to Active; getWays sends Active's code as its default filter.
 */
package ru.drarinia.api.logistics;

public enum WayStatus {
	Active (0), 	// Активен
	Completed(1), 	// Выполнен
	Cancelled(2); 	// Отменён

    private final int _index;   

    private WayStatus(int index) {
        _index = index;
    }

    public int index() { 
      return _index;
    }
    
    public static WayStatus getStatusFromIndex(int index) {
    	WayStatus result;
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
}
