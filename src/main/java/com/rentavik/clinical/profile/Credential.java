/*
 * Licence or certification record whose type is fixed at construction. Equality compares only name
 * and issuer. A credential whose name or issuer is null equals nothing, not even itself.
 */
package com.rentavik.clinical.profile;

import java.io.Serializable;

public final class Credential implements Serializable {

    public String issuer;

    public String name;

    public String validUntil;

    public String validFrom;

    public String licenseNumber;
    
    public final int type;

    public Credential(int type, String name) {
        this.name = name;
        this.type = type;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj!=null && obj instanceof Credential) {
            Credential credential = (Credential)obj;
            return name!=null && issuer!=null && name.equals(credential.name) && issuer.equals(credential.issuer);
        }
        
        return false;
    }
}
