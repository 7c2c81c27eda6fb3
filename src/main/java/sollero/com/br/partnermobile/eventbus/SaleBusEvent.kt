/*
 * Carries no data, so receivers react to its type alone.
 */
package sollero.com.br.partnermobile.eventbus

class SaleBusEvent
