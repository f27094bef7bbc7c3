/*
 * Reads the status inherited from CheckUsername as a real-name validity flag.
 */
package com.talrivex.magnifier.model.newmodel;

import com.talrivex.magnifier.model.newmodel.account.CheckUsername;

public class RealnameInfo extends CheckUsername {

    public boolean isValid(){
        boolean result = false;
        Integer psStatus = getStatus();
        // Status 1 or 2 is valid; 0, null and any other code leave result at false.
        if(psStatus!=null){
            if(psStatus==1||psStatus==2)
                result = true;
            else if(psStatus==0)
                result = false;
        }
        return result;
    }
}
