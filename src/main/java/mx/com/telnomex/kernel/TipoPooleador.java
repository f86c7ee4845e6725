package mx.com.telnomex.kernel;

/**
 * Marca los hilos que leen documentos y los entregan al kernel.
 */
public interface TipoPooleador {
}
