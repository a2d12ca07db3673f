/*
 * Settings of a space, exposed as getter and setter pairs: its Uuid, secondary flag, serialization
 * type, implicit index count, security enforcement, container and space names, stub handler,
 * container proxy, attributes and URL. Because it extends Externalizable, an implementing class
 * needs a public no-argument constructor and must write and read these values itself in
 * writeExternal and readExternal.
 */
package com.torvelio.core.client;

import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.IStubHandler;
import com.torvelio.core.JSpaceAttributes;

import java.io.Externalizable;

import net.jini.id.Uuid;

public interface ISpaceSettings extends Externalizable {
    Uuid getUuid();

    boolean isSecondary();

    int getSerializationType();

    int getImplicitNumOfIndexes();

    boolean isEnforceSecurity();

    void setEnforceSecurity(boolean enforceSecurity);

    String getContainerName();

    String getSpaceName();

    IStubHandler getStubHandler();

    IJSpaceContainer getContainerProxy();

    void setUuid(Uuid uuid);

    void setSecondary(boolean isSecondary);

    void setSerializationType(int serializationType);

    void setImplicitNumOfIndexes(int implicitNumOfIndexes);

    void setContainerName(String containerName);

    void setSpaceName(String spaceName);

    void setStubHandler(IStubHandler stubHandler);

    void setContainerProxy(IJSpaceContainer containerProxy);

    void setSpaceAttributes(JSpaceAttributes spaceAttributes);

    void setSpaceURL(SpaceURL url);

    JSpaceAttributes getSpaceAttributes();

    SpaceURL getSpaceURL();
}
