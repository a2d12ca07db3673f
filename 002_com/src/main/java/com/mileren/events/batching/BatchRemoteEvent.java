/*
 * A remote event that carries several remote events in one message. It takes its template id,
 * event id and space id from the first of them, and writes the array after the base fields when
 * externalized.
 */
package com.mileren.events.batching;

import com.torvelio.core.client.EntryArrivedRemoteEvent;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import net.jini.core.event.RemoteEvent;

public class BatchRemoteEvent extends EntryArrivedRemoteEvent {
    
    private RemoteEvent[] _events = null;

    public BatchRemoteEvent() {
        super();
    }

    /**
     * The array must be non-empty and its first element an EntryArrivedRemoteEvent, or copying the
     * header fails.
     */
    public BatchRemoteEvent(RemoteEvent[] events) {
        _events = events;
        EntryArrivedRemoteEvent firstEvent = (EntryArrivedRemoteEvent) events[0];
        
        _templateUID = firstEvent.getTemplateUID();
        eventID = firstEvent.getID();
        setSpaceProxyUuid(firstEvent.getSpaceUuid());
    }
    
    public RemoteEvent[] getEvents(){
        return _events;
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);

        if( _events != null ) {
            out.writeInt(_events.length);
            for (RemoteEvent event : _events) {
                out.writeObject(event);
            }
        }
        else
            out.writeInt(-1);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        
        int size = in.readInt();
        
        if( size > -1 ){
            _events = new RemoteEvent[size];
            
            for(int i = 0; i < size; i++){
                _events[i] = (RemoteEvent) in.readObject();
            }
        }
    }

}
