/*
 * Replacement server, module(s) "paoke_comment, paokeTitles".
 */
package errandserver;

class CommentApi {

    static void register(Server s) {
    }
}
