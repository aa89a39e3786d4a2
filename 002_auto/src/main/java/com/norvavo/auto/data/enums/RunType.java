package com.norvavo.auto.data.enums;

/**
 * The RunType enumeration contains the values
 * of the runtime injected testing modes.
 */
public enum RunType {
    CLIENTSIDE("CLIENTSIDE"),
    LOCAL("LOCAL"),
    SERVERSIDE("SERVERSIDE");
    private final String name;

    /**
     * The stored name equals the constant name, so toString() output can be passed back to
     * valueOf().
     */
    RunType(String desc){
        this.name = desc;
    }

    // Returns the name of this run type
    @Override
    public String toString(){
      return name;
    }

}
