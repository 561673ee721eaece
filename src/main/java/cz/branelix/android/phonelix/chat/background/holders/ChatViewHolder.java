/*
 * Base holder keyed by a boxed id, which may be null.
 */
package cz.branelix.android.phonelix.chat.background.holders;

public class ChatViewHolder {
    private final Integer id;

    public ChatViewHolder(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
