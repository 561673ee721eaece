/*
 * Immutable holder for one row of the prefix list: a state name, its dialing prefix and a flag
 * drawable resource id. The adapter treats a flag of 0 as no flag.
 */
package cz.branelix.android.phonelix.main_fragment.dial.prefix;

/**
 * Zapouzdreni dat (Jmeno statu, Predvolba, Flag)
 */
public class PrefixItem {

    private final String name;
    private final String prefix;
    private final Integer flag;

    public PrefixItem(String name, String prefix, Integer flag) {
        this.name = name;
        this.prefix = prefix;
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public String getPrefix() {
        return prefix;
    }

    public Integer getFlag() {
        return flag;
    }
}
