package net.zenremex.empleador.util;

/**  Clase con recursos para trabajar con nombres de campos y tablas en la base de datos.
 */
public class UtilidadesDatos extends net.util.datos.UtilidadesDatos
{
    
    static UtilidadesDatos instancia = null;
    
    public UtilidadesDatos() {
        super("EPL");
    }
    
    /**
     * This creates one shared instance on the first call and returns it afterwards.
     */
    public static UtilidadesDatos getInstancia()
    {
        if (instancia == null) {
            instancia = new UtilidadesDatos();
        } 
        return instancia;
    }
    
}
