/*
 * A multiplayer player with MPPlayer's fields and no additions of its own.
 */
package com.telvevel.logocore.models.multiplayer;

import java.io.Serializable;

public class MPFriend extends MPPlayer implements Serializable {

}
