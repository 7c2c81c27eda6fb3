/*
 * A plain enum of three constants with no fields or methods.
 */
package sollero.com.br.partnermobile.utilities

enum class Version{
    NONE,SERVER,MOBILE
}
