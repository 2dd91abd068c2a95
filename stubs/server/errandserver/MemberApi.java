/*
 * Replacement server, module(s) "member".
 */
package errandserver;

class MemberApi {

    static void register(Server s) {
    }
}
