/*
 * Keeps two stacks of BattleRequest, each guarded by its own lock, where peek returns the most
 * recently added entry. MatchServiceImpl puts the requests it sends into incoming and the requests
 * received from the server into outgoing. The broadcast and cancel methods change the state of
 * matching entries. With the listener MatchServiceImpl attaches, that change removes the entry
 * from its list, so every loop walks from the end and a removal at index i never skips an
 * unvisited element.
 */
package com.tordelia.pupolar.app.battle.match;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RequestQueue {

    private final List<BattleRequest> outgoing = new ArrayList<>();
    private final List<BattleRequest> incoming = new ArrayList<>();

    BattleRequest peekOutgoing() {
        synchronized (outgoing) {
            if (outgoing.size() > 0) {
                return outgoing.get(outgoing.size() - 1);
            }
            return null;
        }
    }

    void addOutgoing(BattleRequest request) {
        synchronized (outgoing) {
            outgoing.add(request);
        }
    }

    void removeOutgoing(BattleRequest request) {
        synchronized (outgoing) {
            outgoing.remove(request);
        }
    }

    /**
     * The third and fourth parameters are friendId and then roomId. Java monitors are reentrant,
     * so a listener's removeOutgoing call from inside this block does not block.
     */
    void notifyOutgoing(int type, String gameId, String friendId, String roomId, int state) {
        synchronized (outgoing) {
            if (outgoing.size() > 0) {
                for (int i = outgoing.size() - 1; i >= 0; i--) {
                    notifyIfMatch(type, gameId, friendId, roomId, outgoing.get(i), state);
                }
            }
        }
    }

    /**
     * The match key depends on type: type 4 uses gameId, type 2 uses friendId and type 1 uses
     * roomId. Other types and any type mismatch are skipped. Example: type 1 with roomId "u7" sets
     * state only on a type-1 request whose roomId is "u7".
     */
    private void notifyIfMatch(int type, String gameId, String friendId, String roomId, BattleRequest request, int state) {
        if (type != request.type) {
            return;
        }
        switch (type) {
            case 4:
                if (Objects.equals(gameId, request.gameId)) {
                    request.setState(state);
                }
                break;
            case 2:
                if (Objects.equals(friendId, request.friendId)) {
                    request.setState(state);
                }
                break;
            case 1:
                if (Objects.equals(roomId, request.roomId)) {
                    request.setState(state);
                }
                break;
        }
    }

    BattleRequest peekIncoming() {
        synchronized (incoming) {
            if (incoming.size() > 0) {
                return incoming.get(incoming.size() - 1);
            }
            return null;
        }
    }

    void addIncoming(BattleRequest request) {
        synchronized (incoming) {
            incoming.add(request);
        }
    }

    void removeIncoming(BattleRequest request) {
        synchronized (incoming) {
            incoming.remove(request);
        }
    }

    void notifyIncoming(int type, String gameId, String friendId, String roomId, int state) {
        synchronized (incoming) {
            if (incoming.size() > 0) {
                for (int i = incoming.size() - 1; i >= 0; i--) {
                    notifyIfMatch(type, gameId, friendId, roomId, incoming.get(i), state);
                }
            }
        }
    }

    /**
     * Sets every entry, whatever its type or ids.
     */
    void updateIncomingState(int state) {
        synchronized (incoming) {
            for (int i = incoming.size() - 1; i >= 0; i--) {
                incoming.get(i).setState(state);
            }
        }
    }

    /**
     * Despite the parameter name, the key is compared with each request's roomId. Matches in
     * incoming get state 5 and matches in outgoing get state 4; a null key matches requests whose
     * roomId is null.
     */
    void cancelByRoomId(String friendId) {
        synchronized (incoming) {
            if (incoming.size() > 0) {
                for (int i = incoming.size() - 1; i >= 0; i--) {
                    BattleRequest request = incoming.get(i);
                    if (Objects.equals(friendId, request.roomId)) {
                        request.setState(5);
                    }
                }
            }
        }
        // The outgoing lock is taken only after the incoming lock has been released.
        synchronized (outgoing) {
            if (outgoing.size() > 0) {
                for (int i = outgoing.size() - 1; i >= 0; i--) {
                    BattleRequest request = outgoing.get(i);
                    if (Objects.equals(friendId, request.roomId)) {
                        request.setState(4);
                    }
                }
            }
        }
    }
}
