/*
 * Carries an optional SecurityContext with space operations and serializes it by hand. It writes a
 * boolean presence flag first, then the object only when the flag is true.
 */
package com.torvelio.core;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Context passed along with space operations; holds an optional security context.
 */
public class SpaceContext implements Externalizable {
    private static final long serialVersionUID = 1L;

    public    SecurityContext  m_SecurityContext;

    public void writeExternal(ObjectOutput out)
            throws IOException {
        if (m_SecurityContext != null) {
            out.writeBoolean(true);
            out.writeObject(m_SecurityContext);
        } else {
            out.writeBoolean(false);
        }
    }

    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException {
        boolean hasSecurityContext = in.readBoolean();
        // Reads must mirror writeExternal: the flag decides whether an object follows. When the
        // flag is false, m_SecurityContext keeps whatever value it already had.
        if (hasSecurityContext) {
            m_SecurityContext = (SecurityContext) in.readObject();
        }
    }

    /**
     * Sets SpaceContext with SecurityContext.
     * **/
    public void setSecurityContext(SecurityContext sc) {
        m_SecurityContext = sc;
    }

    /**
     * Gets SecurityContext of this SpaceContext.
     * **/
    public SecurityContext getSecurityContext() {
        return m_SecurityContext;
    }
}
