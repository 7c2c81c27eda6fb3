/*
 * Subclassing TypeToken keeps List<Usuario> as a runtime type that Gson can use.
 */
package sollero.com.br.partnermobile.utilities

import com.velnevia.infrastructure.entities.Usuario
import com.google.gson.reflect.TypeToken

class UsuarioListTypeToken : TypeToken<List<Usuario>>()
